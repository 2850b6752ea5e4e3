package com.velredex.android.networking

/**
 * The app's scheduling policy, one per app component (AppModule.scheduler()).
 */
interface Scheduler
