/*
 * Two states marking whether loading is under way or finished.
 */
package com.velredex.android.DataModels.Responses

enum class LoadingState {
    LOADING, FINISHED
}
