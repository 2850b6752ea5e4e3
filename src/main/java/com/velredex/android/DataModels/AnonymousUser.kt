/*
 * A User whose extra flag starts as true to mark it as anonymous.
 */
package com.velredex.android.DataModels

class AnonymousUser : User() {
    var isAnonymous: Boolean = true
}
