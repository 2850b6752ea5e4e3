/*
 * Shows the user's session balance, credit totals and purchase history, which can be filtered by
 * three tabs. bindViews finds the views and sets their click handlers. setupDetails then adds up
 * session_credit and session_cost over every purchase, refills displayPurchases for currentTab and
 * formats the balance. refreshData fetches the remote user again and reruns setupDetails. The
 * adapter holds displayPurchases itself, so the list is always cleared and refilled in place and
 * each change is followed by notifyDataSetChanged.
 */
package com.velredex.android.Activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velredex.android.DataModels.Requests.UserPurchaseModel
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Utility.Adapters
import com.velredex.android.di.UserComponent

import java.text.DecimalFormat

class CreditBalanceActivity : BaseActivity() {

    lateinit var buyCreditsButton: Button
    lateinit var back: ImageView

    lateinit var creditsPurchased: TextView
    lateinit var creditsUsed: TextView
    lateinit var currentBalance: TextView

    /**
     * Set once the new-purchase dialog has been opened from setupDetails, so refreshes in the same
     * activity instance don't reopen it.
     */
    var popup = false
    lateinit var promoPrompt: TextView

    lateinit var tab1: ConstraintLayout
    lateinit var tab2: ConstraintLayout
    lateinit var tab3: ConstraintLayout

    lateinit var tab1Marker: ImageView
    lateinit var tab2Marker: ImageView
    lateinit var tab3Marker: ImageView

    lateinit var title: TextView
    lateinit var feed: RecyclerView

    /**
     * Running totals that setupDetails rebuilds from zero; the buy button also reads
     * creditsPurchasedCount when it is clicked to choose which dialog to open.
     */
    var creditsPurchasedCount = 0
    var creditsUsedCount = 0

    /**
     * Adds grouping separators and at most two decimals, e.g. 1234 formats as "1,234" in an
     * English locale.
     */
    var precision = DecimalFormat("#,###,###.##")

    /**
     * Holds 1, 2 or 3 for the selected tab; setupDetails filters by it, so a refresh keeps the tab
     * the user picked.
     */
    var currentTab = 1
    /**
     * The adapter is given this same list object, so it must be changed in place and never
     * reassigned.
     */
    var displayPurchases = mutableListOf<UserPurchaseModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_credit_balance)

        // setupDetails reads feed and the text views, so it must run after bindViews has assigned
        // these lateinit fields.
        bindViews()
        setupDetails()

    }

    /**
     * Errors from the remote fetch are dropped, so on failure the screen keeps its previous
     * values.
     */
    override fun refreshData() {
        super.refreshData()
        compositeDisposable?.add(userManager!!.getRemoteUser().subscribe( { user ->
            setupDetails()
        }, { error ->

        }))
    }

    override fun onUserComponentSetup(userComponent: UserComponent?) {

    }

    fun setupDetails(){
        //populate it
        displayPurchases.clear()
        // The adapter is told about the clear at once, before the loop starts adding rows again.
        feed.adapter?.notifyDataSetChanged()

        // Reset here so that repeated calls from refreshData don't add the same purchases twice.
        creditsPurchasedCount = 0
        creditsUsedCount = 0

        val allPurchases = userManager!!.user.purchases
        for (p in allPurchases) {
            // The totals cover all purchases, whatever tab is selected.
            creditsPurchasedCount = creditsPurchasedCount.plus(p.session_credit)
            creditsUsedCount = creditsUsedCount.plus(p.session_cost)

            // Tab 1 shows a purchase with non-zero credit whose product type is not 6 or is
            // missing. Tab 2 uses non-zero cost with the same type rule. Tab 3 shows non-zero
            // credit with type 6. The tab click handlers in bindViews repeat these rules and must
            // stay in step with this block.
            when (currentTab){
                1 -> {
                    if (p.credit != 0) {
                        if (p.product?.getType_id() == null || p.product?.getType_id() != 6) {
                            displayPurchases.add(p)
                            feed.adapter?.notifyDataSetChanged()
                        }
                    }
                }
                2 -> {
                    if (p.cost != 0) {
                        if (p.product?.getType_id() == null || p.product?.getType_id() != 6) {
                            displayPurchases.add(p)
                            feed.adapter?.notifyDataSetChanged()
                        }
                    }
                }
                3 -> {
                    if (p.credit != 0) {
                        if (p.product?.getType_id() != null && p.product?.getType_id() == 6) {
                            displayPurchases.add(p)
                            feed.adapter?.notifyDataSetChanged()
                        }
                    }
                }
            }
        }

        // A negative session count stands for an unlimited subscription
        if (userManager!!.user.sessionCount!! >= 0){
            // Only counts above one get the plural suffix, e.g. 3 gives "3 Sessions" and 1 gives
            // "1 Session".
            val length = if (userManager!!.user.sessionCount!! > 1) "s" else ""
            currentBalance.text = java.lang.String.format(
                    "%s Session%s",
                    precision.format(userManager!!.user.sessionCount),
                    length)
        }
        else{
            currentBalance.text = "Unlimited"
        }

        creditsPurchased.text = precision.format(creditsPurchasedCount)
        creditsUsed.text = precision.format(creditsUsedCount)

        // Opens the dialog only for a user who has bought no credits and is not on the -1
        // subscription, and only once per activity.
        if (creditsPurchasedCount == 0 && !popup && userManager!!.user.sessionCount != -1) {
            popup = true
            showNewPurchaseDialog()
        }
    }

    fun bindViews(){
        back = findViewById(R.id.back)
        back.setOnClickListener {
            AudioManager.getInstance(this)?.playSound(R.raw.ui_back)
            finish()
        }

        buyCreditsButton = findViewById(R.id.buy_credits)
        buyCreditsButton.setOnClickListener {
            // A -1 session count opens the store's subscription page for the user's subscription
            // identifier and this package. Otherwise the full purchase dialog opens if no credits
            // were bought, or the shorthand dialog if some were.
            if (userManager!!.user.sessionCount == -1){
                val uri = Uri.parse(String.format("https://play.google.com/store/account/subscriptions?sku=%s&package=%s", userManager!!.user.subscription.google_identifier, getPackageName()))
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            }
            else if (creditsPurchasedCount == 0){
                AudioManager.getInstance(this)?.playSound(R.raw.ui_popup_v2)
                showNewPurchaseDialog()
            }
            else{
                AudioManager.getInstance(this)?.playSound(R.raw.ui_beginsession_buy)
                showNewPurchaseDialogShorthand()
            }
        }



        // The label is set only here, so a change to the subscription picked up by refreshData
        // does not update it.
        if (userManager!!.user.sessionCount == -1){
            buyCreditsButton.text = "Manage Subscription"
        }

        promoPrompt = findViewById(R.id.promo_prompt)
        promoPrompt.setOnClickListener {
            showPromoCodeDialog()
        }

        tab1 = findViewById(R.id.tab1_btn)
        tab2 = findViewById(R.id.tab2_btn)
        tab3 = findViewById(R.id.tab3_btn)

        tab1Marker = findViewById(R.id.tab1_selected)
        tab2Marker = findViewById(R.id.tab2_selected)
        tab3Marker = findViewById(R.id.tab3_selected)

        // Each tab handler rebuilds the list with the same filter as setupDetails but leaves the
        // totals alone. It shows only its own marker and stores its number in currentTab so later
        // refreshes keep this filter.
        tab1.setOnClickListener {
            displayPurchases.clear()
            var allPurchases = userManager!!.user.purchases
            for (p in allPurchases) {
                if (p.credit != 0) {
                    if (p.product?.getType_id() == null || p.product?.getType_id() != 6) {
                        displayPurchases.add(p)
                    }
                }
            }

            feed.adapter?.notifyDataSetChanged()
            tab1Marker.visibility = View.VISIBLE
            tab2Marker.visibility = View.GONE
            tab3Marker.visibility = View.GONE

            currentTab = 1
        }

        tab2.setOnClickListener {
            displayPurchases.clear()
            var allPurchases = userManager!!.user.purchases
            for (p in allPurchases) {
                if (p.cost != 0) {
                    if (p.product?.getType_id() == null || p.product?.getType_id() != 6) {
                        displayPurchases.add(p)
                    }
                }
            }

            feed.adapter?.notifyDataSetChanged()
            tab1Marker.visibility = View.GONE
            tab2Marker.visibility = View.VISIBLE
            tab3Marker.visibility = View.GONE

            currentTab = 2
        }

        tab3.setOnClickListener {
            displayPurchases.clear()
            var allPurchases = userManager!!.user.purchases
            for (p in allPurchases) {
                if (p.credit != 0) {
                    if (p.product?.getType_id() != null && p.product?.getType_id() == 6) {
                        displayPurchases.add(p)
                    }
                }
            }

            feed.adapter?.notifyDataSetChanged()
            tab1Marker.visibility = View.GONE
            tab2Marker.visibility = View.GONE
            tab3Marker.visibility = View.VISIBLE

            currentTab = 3
        }

        title = findViewById(R.id.title)

        currentBalance = findViewById(R.id.balance)
        creditsPurchased = findViewById(R.id.credits_purchased)
        creditsUsed = findViewById(R.id.credits_used)

        feed = findViewById(R.id.feed)
        // Nested scrolling is turned off, so the list does not dispatch nested scroll events to a
        // scrolling parent.
        feed.isNestedScrollingEnabled = false
        feed.layoutManager = LinearLayoutManager(this)
        // Passes the shared displayPurchases list, which setupDetails and the tab handlers fill.
        feed.adapter = Adapters.PurchaseHistoryAdapter(displayPurchases, this)

    }

}
