/*
 * Callback interface told the avatar id when a purchase completes.
 */
package com.velredex.android.Utility.Views

public interface PurchaseListener {
    public fun onPurchaseCompleted(avatarId: Int)
}
