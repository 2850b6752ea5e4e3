/*
 * Tests the credit balance screen and the purchase sheets and dialogs with no working Play
 * connection. AskedSkus replaces the activity's billingClient and only records which SKUs each
 * button asked for, so no flow gets as far as payment; handPurchase then gives a built Purchase
 * straight to the activity's own listener to play the part of a completed payment. Balances and
 * history are seeded through userManager before a screen opens, and results are read back from the
 * remote user through remote().
 */
package com.velredex.android.jobs

import android.app.Dialog
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.PriceChangeConfirmationListener
import com.android.billingclient.api.PriceChangeFlowParams
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.Activities.CreditBalanceActivity
import com.velredex.android.Fragments.BottomSheet.PurchaseVideoCallBottomSheet
import com.velredex.android.Fragments.Dialogs.MaskPurchaseDialog
import com.velredex.android.Util.Interfaces
import com.velredex.android.Utility.Views.PurchaseListener
import com.velredex.android.R
import com.velredex.android.TestSupport
import com.velredex.android.TestSupport.waitFor
import com.velredex.android.Utility.AppOverride
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PurchasesTest {
    private val userManager get() = AppOverride.appComponent.userManager()
    /**
     * Fetches the user from the backend on every call, blocking until it arrives, so counts
     * reflect every purchase recorded so far.
     */
    private fun remote() = TestSupport.await(userManager.remoteUser)

    /** The test's own call: hands the activity's purchase listener a purchase, as Play would after a paid flow. */
    private fun handPurchase(activity: BaseActivity, sku: String, acknowledged: Boolean) {
        // BaseActivity's nested PurchasesUpdatedListenerImpl is created by reflection: its first
        // declared constructor is made accessible and called with the activity as its only
        // argument.
        val listener = Class.forName(BaseActivity::class.java.name + "\$PurchasesUpdatedListenerImpl").declaredConstructors[0]
            .apply { isAccessible = true }.newInstance(activity) as PurchasesUpdatedListener
        // The SKU goes into orderId, productId and purchaseToken, so each SKU gives a distinct
        // token; purchaseState is 0 and acknowledged comes from the caller.
        val json = """{"orderId":"GPA.$sku","packageName":"${activity.packageName}","productId":"$sku","purchaseTime":${System.currentTimeMillis()},
            "purchaseState":0,"purchaseToken":"token-$sku","acknowledged":$acknowledged}"""
        listener.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), listOf(Purchase(json, "sig")))
    }

    /** In place of the activity's Play connection, which never connects here: notes the SKUs a button asks Play for and answers as a client that is not connected. */
    private class AskedSkus : BillingClient() {
        val skus = mutableListOf<String>()
        /**
         * Every answer this client gives carries SERVICE_DISCONNECTED, so callers get a failed
         * result instead of product details or a launched flow.
         */
        private val off = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED).build()
        override fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
            // Records each asked SKU, in the order the buttons asked, before answering with no
            // details.
            skus += params.skusList
            listener.onSkuDetailsResponse(off, null)
        }
        override fun getConnectionState() = BillingClient.ConnectionState.DISCONNECTED
        override fun isFeatureSupported(feature: String) = off
        override fun launchBillingFlow(activity: android.app.Activity, params: BillingFlowParams) = off
        override fun queryPurchases(type: String) = Purchase.PurchasesResult(off, null)
        /**
         * Listener-based calls are answered at once, on the calling thread, with the same
         * disconnected result.
         */
        override fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) = listener.onAcknowledgePurchaseResponse(off)
        override fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) = listener.onConsumeResponse(off, params.purchaseToken)
        override fun endConnection() {}
        override fun launchPriceChangeConfirmationFlow(activity: android.app.Activity, params: PriceChangeFlowParams, listener: PriceChangeConfirmationListener) {}
        override fun queryPurchaseHistoryAsync(type: String, listener: PurchaseHistoryResponseListener) = listener.onPurchaseHistoryResponse(off, null)
        override fun queryPurchasesAsync(type: String, listener: PurchasesResponseListener) = listener.onQueryPurchasesResponse(off, emptyList())
        /**
         * startConnection never calls back and isReady is false, so the screen never sees a ready
         * connection.
         */
        override fun startConnection(listener: BillingClientStateListener) {}
        override fun isReady() = false
    }

    @Test
    fun buyingStaysUnpaidUntilAPurchaseIsHandedToTheListener() {
        TestSupport.signedInUser("buyer@example.com")
        val screen = Robolectric.buildActivity(CreditBalanceActivity::class.java).setup().get()
        // Set after setup, replacing the client the activity built, and before any purchase button
        // is pressed.
        val play = AskedSkus().also { screen.billingClient = it }
        val dialog = ShadowDialog.getLatestDialog() as Dialog
        dialog.findViewById<android.view.View>(R.id.bundle1)!!.performClick()
        assertEquals("With feedback", dialog.findViewById<TextView>(R.id.title1)!!.text.toString())
        assertEquals("$7.99 for 1 session", dialog.findViewById<TextView>(R.id.sub1_1)!!.text.toString())
        val buy = dialog.findViewById<Button>(R.id.purchase_coins)!!
        assertEquals("Get a session", buy.text.toString())
        buy.performClick()
        assertFalse(dialog.isShowing)
        // Buying closes the dialog and asks only for "1200.credits"; with nothing bought, the
        // remote user still has no purchases and a session count of 0.
        assertEquals(listOf("1200.credits"), play.skus)
        assertEquals(0, remote().purchases.size)
        assertEquals(0, remote().sessionCount)

        handPurchase(screen, "lyf.video", acknowledged = false)
        // An unacknowledged "lyf.video" raises the session count to 1, the acknowledged
        // "lyf.unlimited" after it sets it to -1, and both purchases are stored in the order
        // handed over.
        waitFor { remote().sessionCount == 1 }
        handPurchase(screen, "lyf.unlimited", acknowledged = true)
        waitFor { remote().sessionCount == -1 }
        assertEquals(listOf("lyf.video", "lyf.unlimited"), remote().purchases.map { it.identifier })
    }

    @Test
    fun balanceAndHistoryTabsComeFromTheBackend() {
        TestSupport.signedInUser("balance@example.com")
        TestSupport.await(userManager.createPurchase("token-1", "3600.credits"))
        TestSupport.await(userManager.createPurchase("token-2", "lyf.video"))
        TestSupport.await(userManager.buyVideoWithCoins())
        TestSupport.await(userManager.createLyfSupportThread())
        // The seeded purchases, the video bought with coins and the support thread show as 5
        // purchased and 1 used, leaving the balance of 4 Sessions, that is 5 minus 1.
        val screen = Robolectric.buildActivity(CreditBalanceActivity::class.java).setup().get()
        val balance = screen.findViewById<TextView>(R.id.balance)!!
        waitFor { balance.text.toString() == "4 Sessions" }
        assertEquals("5", screen.findViewById<TextView>(R.id.credits_purchased)!!.text.toString())
        assertEquals("1", screen.findViewById<TextView>(R.id.credits_used)!!.text.toString())
        val feed = screen.findViewById<RecyclerView>(R.id.feed)!!
        // Clicks a tab button, then reads the value text of every adapter row, reaching each one
        // through TestSupport.row; the same feed is refilled by each tab.
        fun tab(id: Int): List<String> {
            screen.findViewById<android.view.View>(id)!!.performClick()
            return (0 until feed.adapter!!.itemCount).map { TestSupport.row(feed, it).findViewById<TextView>(R.id.value)!!.text.toString() }
        }
        assertEquals(listOf("0 Sessions", "1 Session"), tab(R.id.tab1_btn))
        assertEquals(listOf("-1 Session"), tab(R.id.tab2_btn))
        assertEquals(listOf("4 Sessions"), tab(R.id.tab3_btn))

        val play = AskedSkus().also { screen.billingClient = it }
        screen.findViewById<android.view.View>(R.id.buy_credits)!!.performClick()
        val returning = ShadowDialog.getLatestDialog() as Dialog
        // Choosing bundle3 relabels the dismiss button as a subscribe action, and pressing it asks
        // only for "lyf.unlimited".
        returning.findViewById<android.view.View>(R.id.bundle3)!!.performClick()
        val subscribe = returning.findViewById<Button>(R.id.dismiss)!!
        assertEquals("Subscribe to Lyf", subscribe.text.toString())
        subscribe.performClick()
        assertEquals(listOf("lyf.unlimited"), play.skus)

        // Once the backend holds a subscription, a newly built screen shows "Unlimited" as the
        // balance.
        TestSupport.await(userManager.createSubscription("lyf.unlimited"))
        val again = Robolectric.buildActivity(CreditBalanceActivity::class.java).setup().get()
        waitFor { again.findViewById<TextView>(R.id.balance)!!.text.toString() == "Unlimited" }
    }

    @Test
    fun promoCodeAddsItsCoinsOnceAndRefusesEmptyOrUnknownCodes() {
        TestSupport.backend.addPromoCode("WELCOME250", 250)
        TestSupport.signedInUser("promo@example.com")
        val screen = Robolectric.buildActivity(CreditBalanceActivity::class.java).setup().get()
        // Opens the promo dialog through promo_prompt, types the code, presses activate and
        // returns the form layout, whose hint carries the error.
        fun redeem(code: String): TextInputLayout {
            screen.findViewById<android.view.View>(R.id.promo_prompt)!!.performClick()
            val dialog = ShadowDialog.getLatestDialog() as Dialog
            dialog.findViewById<TextInputEditText>(R.id.promo_input)!!.setText(code)
            dialog.findViewById<Button>(R.id.activate)!!.performClick()
            return dialog.findViewById<TextInputLayout>(R.id.promo_form)!!
        }
        // An empty code is refused without any wait, while the unknown code needs waitFor because
        // its refusal only arrives later.
        assertEquals("Invalid Promo Code", redeem("").hint.toString())
        val unknown = redeem("NOPE")
        waitFor { unknown.hint.toString() == "Invalid Promo Code" }

        redeem("WELCOME250")
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals("Congratulations! You received 250 coins. Enjoy!", org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        assertEquals(250, remote().creditCount)
        // Redeeming the same code again is refused and the credit count stays at 250, so the code
        // pays out once.
        val again = redeem("WELCOME250")
        waitFor { again.hint.toString() == "Invalid Promo Code" }
        assertEquals(250, remote().creditCount)
    }

    @Test
    fun maskAndVideoCallPurchaseScreensOpenAndStayUnpaid() {
        TestSupport.signedInUser("mask@example.com")
        val host = Robolectric.buildActivity(CreditBalanceActivity::class.java).setup().get()
        val play = AskedSkus().also { host.billingClient = it }
        // Each pass shows a new video call sheet, presses one button and waits until the sheet is
        // removed; the two buttons ask for "lyf.video" and "lyf.unlimited" in that order.
        for (button in listOf(R.id.next, R.id.unlock_with_premium)) {
            val sheet = PurchaseVideoCallBottomSheet.newInstance(host, object : Interfaces.PurchaseVideoInterface {})
            sheet.show(host.supportFragmentManager, "video")
            waitFor { sheet.view != null }
            sheet.requireView().findViewById<Button>(button)!!.performClick()
            waitFor { !sheet.isAdded }
        }
        assertEquals(listOf("lyf.video", "lyf.unlimited"), play.skus)
        assertEquals(0, remote().sessionCount)

        // -1 shows the listener has not been called, since the only id the test expects is 3.
        var bought = -1
        val mask = MaskPurchaseDialog(userManager, object : PurchaseListener {
            override fun onPurchaseCompleted(avatarId: Int) { bought = avatarId }
        })
        // avatarId 3 and the name "Bear" in the arguments are what the details text below must
        // show.
        mask.arguments = android.os.Bundle().apply { putInt("avatarId", 3); putString("name", "Bear") }
        mask.show(host.supportFragmentManager, "mask")
        waitFor { mask.view != null }
        assertEquals("'Bear' Mask \$1.99 USD\nOne time purchase, unlimited use", mask.tvDetails.text.toString())
        mask.btnPurchase.performClick()
        // Pressing purchase and draining the main looper must leave the listener uncalled and no
        // avatar marked purchased, since no purchase has reached the dialog yet.
        ShadowLooper.idleMainLooper()
        assertEquals(-1, bought)
        assertEquals(0, TestSupport.await(userManager.avatars).count { it.purchased_flag == 1 })
        val json = """{"productId":"anonymous_avatar_3","purchaseTime":${System.currentTimeMillis()},"purchaseState":0,"purchaseToken":"t"}"""
        // The dialog is itself a purchase listener; a purchase for "anonymous_avatar_3" completes
        // the mask with id 3 and shows the "Mask Purchased" toast.
        mask.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), listOf(Purchase(json, "sig")))
        waitFor { bought == 3 }
        assertEquals("Mask Purchased", ShadowToast.getTextOfLatestToast())
    }
}
