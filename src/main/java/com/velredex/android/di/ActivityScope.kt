/*
 * Declares a Dagger scope annotation whose retention is explicitly runtime.
 */
package com.velredex.android.di

import javax.inject.Scope

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class ActivityScope
