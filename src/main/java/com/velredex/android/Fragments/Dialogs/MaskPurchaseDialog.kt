/*
 * Shows one mask as a Google Play in-app product in a blurred dialog and records a completed
 * purchase with the app's server. onCreate reads the mask's id, name and image from the arguments
 * and builds the product id. onCreateView fills the views and starts the billing connection. Once
 * setup succeeds, loadProduct fetches the product details and wires the purchase button to the
 * billing flow. Play reports the result to onPurchasesUpdated, which passes a matching PURCHASED
 * item to sendPurchaseToServer; that method closes the dialog and notifies purchaseListener.
 */
package com.velredex.android.Fragments.Dialogs

import android.app.Dialog
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.google.firebase.analytics.FirebaseAnalytics
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Utility.Views.PurchaseListener
import com.velredex.android.networking.UserManager
import com.microsoft.appcenter.utils.HandlerUtils
import com.ms_square.etsyblur.BlurConfig
import com.ms_square.etsyblur.BlurDialogFragment
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import io.reactivex.disposables.CompositeDisposable

/**
 * The dialog registers itself as the billing client's purchase listener, so purchase results come
 * back through onPurchasesUpdated on this instance.
 */
class MaskPurchaseDialog(private var userManager: UserManager?, private var purchaseListener: PurchaseListener) : BlurDialogFragment(), PurchasesUpdatedListener {
    /**
     * -1 means no mask was supplied; onCreateView skips the image, the text and the product list
     * in that case.
     */
    private var avatarId = -1
    private var avatarName = ""
    private var imageUrl = ""
    lateinit var dialogView: View

    private lateinit var billingClient: BillingClient

    lateinit var ivMask: ImageView
    lateinit var btnClose: ImageButton
    lateinit var tvDetails: TextView
    lateinit var btnPurchase: Button
    lateinit var progressBar: ProgressBar
    private var mSkuDetails:SkuDetails? = null

    /**
     * This id must equal both the id queried in loadProduct and purchase.skus[0] in
     * handlePurchase, or the button is never wired and purchases are ignored.
     */
    private var skuId = "anonymous_avatar"
    private lateinit var skuList: ArrayList<String>


    var compositeDisposable: CompositeDisposable? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            // Bundle.getInt returns 0 when the key is missing, so avatarId stays -1 only when
            // there is no arguments bundle at all.
            avatarId = args.getInt("avatarId")
            avatarName = args.getString("name", "")
            imageUrl = args.getString("image","")

            // For example, avatarId 12 gives "anonymous_avatar_12".
            skuId = "anonymous_avatar_$avatarId"
        }
    }

    override fun onResume() {
        super.onResume()
        // The dialog is resized on each resume; on a screen 1080 px wide it becomes 972 px wide,
        // with height fitting its content.
        val dialog: Dialog = getDialog()!!
        val window = dialog.window
        val size = Point()

        // Store dimensions of the screen in `size`
        val display = window?.windowManager!!.defaultDisplay
        display.getSize(size)

        // Set the width of the dialog proportional to 90% of the screen width
        window!!.setLayout((size.x * 0.9).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
        window.setGravity(Gravity.CENTER)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // requestFeature only takes effect before the window's content is set, so it runs here,
        // before the view is returned.
        if (dialog != null && dialog?.window != null) {
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        }
        // Holds the subscription to the server call made in sendPurchaseToServer.
        compositeDisposable = CompositeDisposable()
        dialogView = inflater.inflate(R.layout.fragment_mask_purchase, container, false)
        ivMask = dialogView.findViewById(R.id.ivMask)
        btnClose = dialogView.findViewById(R.id.btnClose)
        tvDetails = dialogView.findViewById(R.id.tvDetails)
        btnPurchase = dialogView.findViewById(R.id.btnPurchase)
        progressBar = dialogView.findViewById(R.id.progressBar)
        btnClose.setOnClickListener { getDialog()?.dismiss() }
        if (avatarId != -1) {
            Glide.with(this).load(imageUrl).into(ivMask)
            // The price shown here is a fixed string, not the price from the fetched product
            // details.
            tvDetails.text = "'" + avatarName + "' Mask $1.99 USD\nOne time purchase, unlimited use"
            // skuList is assigned only in this branch, and loadProduct reads it.
            skuList = ArrayList()
            skuList.add(skuId)
        }
        // Shows the spinner and blanks the button; loadProduct restores them once product details
        // arrive.
        setupBillingClient()
        return dialogView
    }

    private fun setupBillingClient() {
        progressBar.visibility = View.VISIBLE
        btnPurchase.text = ""
        // setListener(this) sends every purchase result, from any flow this client launches, to
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(requireContext()).enablePendingPurchases().setListener(this).build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // On any other setup result the spinner stays visible and the button stays blank,
                // with no click handler.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    loadProduct()
                }
            }

            // Only shows a message; the connection is not restarted here.
            override fun onBillingServiceDisconnected() {
                if (activity != null) {
                    Toast.makeText(activity, "Something went wrong!", Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    /**
     * Does nothing when userManager is null. A response with a null message only hides the
     * spinner, so the button keeps its blank text.
     */
    private fun sendPurchaseToServer() {
        if (userManager != null) {

            progressBar.visibility = View.VISIBLE
            btnPurchase.text = ""

            compositeDisposable?.add(
                userManager!!.getPurchaseAvatar(avatarId).subscribe({ messageResponse ->
                    progressBar.visibility = View.GONE
                    if (messageResponse.message != null) {
                        if(activity != null) {
                            Toast.makeText(activity, "Mask Purchased", Toast.LENGTH_LONG).show()
                        }
                        // The event name comes from getMaskEventName, so ids outside 9 to 16 are
                        // all logged under one shared name.
                        FirebaseAnalytics.getInstance(requireContext()).logEvent(getMaskEventName(avatarId), null)
                        btnPurchase.text = "Purchase"
                        // The dialog is dismissed before the listener is told which mask was
                        // bought.
                        getDialog()?.dismiss()

                        purchaseListener.onPurchaseCompleted(avatarId)
                    }
                }, { throwable ->
                    if(activity != null){
                        Toast.makeText(activity, "Something went wrong!", Toast.LENGTH_LONG).show()

                    }
                    // On error the button text is restored so the user can try again; the spinner
                    // is hidden as well.
                    btnPurchase.text = "Purchase"
                    progressBar.visibility = View.GONE
                    throwable.printStackTrace()
                })
            )
        }
    }

    override fun blurConfig(): BlurConfig {
        return BlurConfig.Builder()
                .overlayColor(Color.parseColor("#99000000")) // semi-transparent black
                .debug(false)
                .build()
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        // Canceled or failed flows and a null list are dropped without a message.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                handlePurchase(purchase)
            }
        }
    }

    private fun handlePurchase(purchase: Purchase) {
        // Only the first product id of each purchase is checked, and purchases still in PENDING
        // state are passed over.
        if (purchase.skus[0] == skuId && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            sendPurchaseToServer()
        }
    }

    private fun loadProduct() {
        if (billingClient.isReady) {
            // Queries one-time (INAPP) products for the ids in skuList; the result arrives in the
            // callback below.
            val params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build()
            billingClient.querySkuDetailsAsync(params) { billingResult, skuLists ->
                if (skuLists != null) {
                    // The callback is not guaranteed to run on the main thread, so the view
                    // changes are posted to the UI thread.
                    HandlerUtils.runOnUiThread {
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            if (skuLists.isNotEmpty()) {

                                // The button and spinner are reset whenever the list is non-empty,
                                // even if no entry matches skuId; then the button has no click
                                // handler.
                                btnPurchase.text = "Purchase"
                                progressBar.visibility = View.GONE
                                for (skuLs in skuLists) {
                                    if (skuLs.sku == skuId) {
                                        mSkuDetails = skuLs
                                        // Skips wiring when the fragment is no longer attached.
                                        if (context != null) {
                                            btnPurchase.setOnClickListener {
                                                if(activity != null){
                                                    // The host activity must be a BaseActivity,
                                                    // otherwise this cast throws.
                                                    AudioManager.getInstance(activity as BaseActivity).playSound(R.raw.ui_beginsession_buy)
                                                }
                                                val billingFlowParams =
                                                    BillingFlowParams.newBuilder().setSkuDetails(skuLs).build()
                                                // The result of this flow comes back later through
                                                // onPurchasesUpdated, not from this call.
                                                billingClient.launchBillingFlow(requireActivity(), billingFlowParams)

                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }else{
            // When the client is not ready the spinner stays visible and the button stays blank.
            if(activity != null){
                Toast.makeText(activity, "Billing client is not ready...", Toast.LENGTH_LONG).show()

            }
        }
    }

    /**
     * Maps mask ids 9 to 16 to fixed analytics event names; any other id, including 0 and -1,
     * gives "Purchase_Mask_Unknown", for example 17.
     */
    private fun getMaskEventName(maskId: Int): String {
        return when (maskId) {
            9 -> {
                "Purchase_Mask_Bowie"
            }
            10 -> {
                "Purchase_Mask_HarleyQ"
            }
            11 -> {
                "Purchase_Mask_CardiB"
            }
            12 -> {
                "Purchase_Mask_FreddieM"
            }
            13 -> {
                "Purchase_Mask_HarryS"
            }
            14 -> {
                "Purchase_Mask_Lizzo"
            }
            15 -> {
                "Purchase_Mask_JuneO"
            }
            16 -> {
                "Purchase_Mask_KobeB"
            }
            else -> {
                "Purchase_Mask_Unknown"
            }
        }
    }

}
