package com.velredex.android.networking

/**
 * The Scheduler the app runs with.
 */
class AppScheduler : Scheduler
