/*
 * Declares a Dagger scope annotation, and Kotlin's default retention keeps it at runtime.
 */
package com.velredex.android.di

import javax.inject.Scope

@Scope
annotation class UserScope
