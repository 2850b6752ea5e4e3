package com.velredex.android.Activities

// The bus event on which a screen sends the user back to the login screen; RxBusEvent.AuthorizationError is one.
open class UnauthorizedApp(val message: String? = null)
