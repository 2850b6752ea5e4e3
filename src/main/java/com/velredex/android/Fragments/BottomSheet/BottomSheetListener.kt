/*
 * Single-method callback whose implementers receive onDeleting calls.
 */
package com.velredex.android.Fragments.BottomSheet

interface BottomSheetListener{
    fun onDeleting()
}
