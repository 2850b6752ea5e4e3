/*
 * Shows a paged, category-filtered search feed of Beat items, with a horizontal row of category
 * buttons, a search box and a grid or list layout toggle. onCreate binds the views, reads optional
 * deep-link extras and subscribes to the user manager's categories; each emission rebuilds the
 * button row and starts a load. Every reset goes through updateSelectedCategory(true), which
 * clears currentData, zeroes currentPage, raises requestGeneration and calls grabExperiences.
 * Later pages are requested by the scroll listener on the outer NestedScrollView. currentData is
 * the one list handed to whichever adapter updateByStyle builds, so appending to it and notifying
 * refreshes the feed.
 */
package com.velredex.android.Activities

import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.app.Dialog

import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.velredex.android.DataModels.Beat
import com.velredex.android.DataModels.Category
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Util.Util
import com.velredex.android.Utility.Adapters
import com.velredex.android.Utility.CategoryButtonView
import com.velredex.android.Utility.CustomBottomNavigation
import com.velredex.android.Utility.Views.NavChatWithBadge
import com.velredex.android.di.UserComponent
import com.suke.widget.SwitchButton

class SearchActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener
{
    // Filled by bindViews. It gets a fresh layout manager and adapter from updateByStyle each time
    // the style changes or data arrives.
    lateinit var beatsFeed : RecyclerView
    // Holds one CategoryButtonView per category, after the leading All button.
    // updateSelectedCategory casts every child to that type.
    lateinit var topicTokens : LinearLayout
    lateinit var topicTokenContainer : HorizontalScrollView
    // Outer scroller whose scroll listener drives paging, because the feed itself has nested
    // scrolling turned off at the end of bindViews.
    lateinit var totalContainer : NestedScrollView
    lateinit var searchBox : EditText
    lateinit var loader : ProgressBar
    lateinit var gridStyle : ImageView
    lateinit var listStyle : ImageView
    lateinit var menu : ImageView
    lateinit var seeAll : TextView
    // Category used for the next request. It is null until a categories emission selects one, and
    // grabExperiences does nothing while it is null. Buttons are matched to it by categoryId, not
    // by identity.
    var selectedCategory : Category? = null

    // True from the moment the scroll listener starts a page load until that load's success
    // handler or current-generation error handler runs. It keeps the listener from requesting the
    // same page twice.
    var currentlyLoading : Boolean = false
    // Last page number requested. Resets set it to 0 and grabExperiences increments it before
    // sending, so the first request after a reset asks for page 1.
    var currentPage = 1
    // Set once a page returns a count other than 52. The scroll listener stops asking for more
    // until the next reset clears it.
    var loadedAllCompleted : Boolean = false
    // Accumulates every loaded page in order. The same list instance is passed to each adapter, so
    // it is cleared and appended in place, never replaced.
    var currentData = mutableListOf<Beat>()
    // Raised on each feed reset, so a page requested before the reset is not appended.
    var requestGeneration = 0

    // 1 selects the single-column list; any other value selects the three-column grid. The
    // starting value 0 is the grid.
    var currentStyle = 0

    // Category name to preselect, compared case-insensitively with category names. Empty or "all"
    // selects the synthetic All category.
    var deepLinkFilter = ""
    var deepLinkKey = ""
    var deepLink : Boolean = false

    // Pull-to-refresh handler. It shows the progress bar, stops the swipe spinner at once so only
    // the loader shows progress, then resets and reloads the current category and query.
    override fun onRefresh()
    {
        val audMan = AudioManager.getInstance(this)
        audMan?.playSound(R.raw.ui_profiletab)


        loader.visibility = View.VISIBLE
        swipeLayout?.isRefreshing = false
        updateSelectedCategory(true)
    }

    // Left empty; this screen reads nothing from the user component here.
    override fun onUserComponentSetup(userComponent: UserComponent?)
    {

    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_search)


        // bindViews must run before anything touches the lateinit view fields, including the
        // categories subscriber below.
        bindViews()
        bindNav()

        // Marks tab index 1 as current in the bottom navigation.
        customBottomNavigation?.setCurrentTab(1, true)

        // The deep-link extras are read only when DEEP_LINK_VALUE is present and non-empty.
        // Otherwise deepLinkFilter stays empty and the All button is chosen.
        if(getIntent().getExtras()?.getString("DEEP_LINK_VALUE") != null && !getIntent().getExtras()!!.getString("DEEP_LINK_VALUE").isNullOrEmpty())
        {
            deepLink = true
            deepLinkFilter = getIntent().getExtras()!!.getString("DEEP_LINK_FILTER", "")
            deepLinkKey = getIntent().getExtras()!!.getString("DEEP_LINK_VALUE", "")
        }

        // Each emission of categories rebuilds the whole token row from scratch, so a repeated
        // emission replaces the buttons instead of duplicating them, and each ends with a full
        // feed reload.
        compositeDisposable?.add(userManager!!.categories
                .subscribe(
                        {
                            data ->

                            totalContainer.isNestedScrollingEnabled = false
                            topicTokenContainer.isNestedScrollingEnabled = false
                            topicTokens.removeAllViews()

                            // Synthetic All button with categoryId 0, placed first. It is not part
                            // of data and exists only in this row.
                            val all = CategoryButtonView(this)
                            //Set all category details
                            val allCategory = Category()
                            allCategory.categoryId = 0
                            allCategory.name = "All"
                            allCategory.ageRestrictedFlag = 0
                            allCategory.lyf_link_flag = 0
                            allCategory.sortBy = 1

                            all.category = allCategory
                            all.isSearchStyle = true
                            // Buttons are 40 dp tall with an 8 dp right margin and 8 dp horizontal
                            // padding. The same sizes are repeated for each real category below.
                            val layoutParamSearch = LinearLayout.LayoutParams(ViewGroup.MarginLayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    Util.convertDpToPixel(40f, this)))
                            layoutParamSearch.setMargins(0, 0, Util.convertDpToPixel(8f, this), 0)
                            all.layoutParams = layoutParamSearch
                            all.setPadding(Util.convertDpToPixel(8f, this), 0, Util.convertDpToPixel(8f, this), 0)

                            all.setOnClickListener(object: View.OnClickListener
                            {
                                override fun onClick(v: View)
                                {
                                    val audMan = AudioManager.getInstance(this@SearchActivity)
                                    audMan?.playSound(R.raw.ui_tapforgrid)

                                    // Tapping the category that is already selected does nothing,
                                    // so no reload starts for an unchanged filter.
                                    if(selectedCategory?.categoryId != allCategory?.categoryId)
                                    {
                                        selectedCategory = allCategory
                                        updateSelectedCategory(true)
                                    }
                                }
                            })
                            // Selects All when there is no filter or the filter is "all". Any
                            // other filter leaves the choice to the name match in the loop below.
                            if(deepLinkFilter == "all" || deepLinkFilter.length == 0)
                            {
                                Log.e("INFO", "DEEPLINK FILTER: " + deepLinkFilter)
                                all.isSelected = true
                                selectedCategory = allCategory
                            }
                            topicTokens.addView(all)

                            // Adds one button per category in emission order, after All.
                            for (cat in data)
                            {
                                val cBtn = CategoryButtonView(this)
                                cBtn.category = cat
                                cBtn.isSearchStyle = true
                                val layoutParam = LinearLayout.LayoutParams(ViewGroup.MarginLayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                        Util.convertDpToPixel(40f, this)))
                                layoutParam.setMargins(0, 0, Util.convertDpToPixel(8f, this), 0)
                                cBtn.layoutParams = layoutParam
                                cBtn.setPadding(Util.convertDpToPixel(8f, this), 0, Util.convertDpToPixel(8f, this), 0)

                                cBtn.setOnClickListener(object: View.OnClickListener
                                {
                                    override fun onClick(v: View)
                                    {
                                        val audMan = AudioManager.getInstance(this@SearchActivity)
                                        audMan?.playSound(R.raw.ui_tapforgrid)

                                        // Age-restricted categories (flag 1) are gated while the
                                        // user has hide_age_restricted_flag 1. A dialog is shown
                                        // and the click returns without changing the selection.
                                        var flag = cat?.ageRestrictedFlag
                                        if(flag == 1)
                                        {
                                            val user = userManager!!.user
                                            if(user?.hide_age_restricted_flag == 1)
                                            {
                                                val info = getPackageManager().getActivityInfo(getComponentName(), 0)
                                                info.getThemeResource()

                                                // The dialog uses a transparent window background.
                                                // Close, quick exit and dismiss all close it, and
                                                // only dismiss can also select the category.
                                                val dialog = Dialog(this@SearchActivity, R.style.TransparentStatusBar)
                                                dialog.setContentView(R.layout.dialog_reveal_nsfw)
                                                dialog.getWindow()?.setBackgroundDrawableResource(android.R.color.transparent)


                                                var close = dialog.findViewById<ImageView>(R.id.close_prompt)

                                                val quickExit = dialog.findViewById<ImageView>(R.id.quick_exit)

                                                var dismiss = dialog.findViewById<Button>(R.id.dismiss)

                                                var showSensitive = dialog.findViewById<SwitchButton>(R.id.sensitive_content_switch)

                                                // The switch writes the opposite of its state into
                                                // hide_age_restricted_flag: checked gives 0 and
                                                // unchecked gives 1. It then stores the user locally
                                                // and sends the flag through setUserProperty. On
                                                // success, remoteUser is fetched and its result
                                                // ignored; errors are only printed.
                                                showSensitive.setOnCheckedChangeListener { view, isChecked ->

                                                    val audMan = AudioManager.getInstance(this@SearchActivity)
                                                    audMan?.playSound(R.raw.ui_togglenotification)

                                                    val user = userManager!!.user
                                                    //Quick check to update value
                                                    if(isChecked)
                                                    {
                                                        user?.hide_age_restricted_flag = 0
                                                    }
                                                    else
                                                    {
                                                        user?.hide_age_restricted_flag = 1
                                                    }

                                                    // The flag is changed locally before the server call
                                                    // is made. A failed call is only printed, and the
                                                    // local value stays as set.
                                                    userManager!!.updateLocalUser(user)
                                                    compositeDisposable?.add(
                                                            userManager!!.setUserProperty(4, user?.hide_age_restricted_flag!!)
                                                                    .subscribe(
                                                                            {
                                                                                data ->


                                                                                compositeDisposable?.add(
                                                                                        userManager!!.remoteUser
                                                                                                .subscribe(
                                                                                                        {
                                                                                                        },
                                                                                                        {
                                                                                                            throwable ->

                                                                                                            throwable.printStackTrace()
                                                                                                        }
                                                                                                )
                                                                                )
                                                                            },
                                                                            {
                                                                                throwable ->

                                                                                throwable.printStackTrace()
                                                                            }
                                                                    )
                                                    )

                                                }

                                                close.setOnClickListener(object : View.OnClickListener
                                                {
                                                    override fun onClick(v: View)
                                                    {
                                                        val audMan = AudioManager.getInstance(this@SearchActivity)
                                                        audMan?.playSound(R.raw.ui_xbutton)

                                                        dialog.dismiss()
                                                    }
                                                })

                                                dismiss.setOnClickListener(object: View.OnClickListener
                                                {
                                                    override fun onClick(v: View?)
                                                    {
                                                        // With the switch on, dismiss selects the category
                                                        // and reloads, but only when it is not already
                                                        // selected. With the switch off, the dialog just
                                                        // closes and the selection is unchanged.
                                                        if(showSensitive.isChecked)
                                                        {
                                                            if(selectedCategory?.categoryId != cat?.categoryId)
                                                            {
                                                                selectedCategory = cat
                                                                updateSelectedCategory(true)
                                                                dialog.dismiss()

                                                                val audMan = AudioManager.getInstance(this@SearchActivity)
                                                                audMan?.playSound(R.raw.ui_xbutton)
                                                            }
                                                        }
                                                        else
                                                        {
                                                            dialog.dismiss()

                                                            val audMan = AudioManager.getInstance(this@SearchActivity)
                                                            audMan?.playSound(R.raw.ui_xbutton)
                                                        }
                                                    }
                                                })

                                                quickExit.setOnClickListener(object: View.OnClickListener
                                                {
                                                    override fun onClick(v: View?)
                                                    {
                                                        dialog.dismiss()

                                                        val audMan = AudioManager.getInstance(this@SearchActivity)
                                                        audMan?.playSound(R.raw.ui_xbutton)
                                                    }
                                                })

                                                // The popup sound plays right after the dialog is
                                                // shown.
                                                dialog.show()

                                                val audMan = AudioManager.getInstance(this@SearchActivity)
                                                audMan?.playSound(R.raw.ui_popup)
                                                // Returning here skips the normal selection below,
                                                // so a gated category can only be selected through
                                                // the dialog's dismiss button.
                                                return
                                            }
                                        }

                                        // Same guard as the All button: tapping the current
                                        // category again does not reload.
                                        if(selectedCategory?.categoryId != cat?.categoryId)
                                        {
                                            selectedCategory = cat
                                            updateSelectedCategory(true)
                                        }
                                    }
                                })

                                if(deepLinkFilter.length > 0)
                                {
                                    Log.e("INFO", "DEEPLINK FILTER: " + deepLinkFilter)
                                    Log.e("INFO", "CAT FILTER: " + cat.name.toLowerCase())
                                    // Case-insensitive name match. A match selects the category,
                                    // and the feed loads after the row is built. If several names
                                    // match, the last one wins.
                                    if(deepLinkFilter.toLowerCase() == cat.name.toLowerCase())
                                    {
                                        Log.e("INFO", "BTN SELECTED " + cat.name.toLowerCase())
                                        cBtn.isSelected = true
                                        selectedCategory = cat
                                        // Passes false, so only the button colors and adapter are
                                        // refreshed here. The load happens once, in the call after
                                        // the loop.
                                        updateSelectedCategory(false)
                                    }
                                }
                                topicTokens.addView(cBtn)

                            }

                            // Loads the first page for whatever category ended up selected. If a
                            // non-empty filter matched no name, selectedCategory keeps its earlier
                            // value, which is null on the first emission, and grabExperiences then
                            // sends nothing.
                            updateSelectedCategory(true)
                        },
                        {
                            // A failed categories stream is only printed, and the row keeps
                            // whatever it held.
                            throwable ->

                            throwable.printStackTrace()
                        }))
    }

    // Restyles every token button to match selectedCategory and rebuilds the feed's adapter. With
    // refreshData true, it also discards all loaded rows and loads page 1 again. Callers pass
    // false when only the selection look or the layout style changed.
    fun updateSelectedCategory(refreshData: Boolean)
    {
        Log.e("INFO", "UPDATE SELECTED CAT")
        if(selectedCategory != null)
        {

            // The selected button gets isSelected true and white text, and every other button gets
            // deep_teal text. Comparing ids lets the All button (id 0) match allCategory.
            for(i in topicTokens.children)
            {
                val btn = i as CategoryButtonView
                val cat = btn.category
                if(cat.categoryId == selectedCategory?.categoryId)
                {
                    btn.isSelected = true
                    btn.setTextColor(ContextCompat.getColor(this, R.color.white))
                }
                else
                {
                    btn.isSelected = false
                    btn.setTextColor(ContextCompat.getColor(this, R.color.deep_teal))
                }
            }
        }
        else
        {
            // With nothing selected, every button is shown unselected.
            for(i in topicTokens.children)
            {
                val btn = i as CategoryButtonView
                btn.isSelected = false
                btn.setTextColor(ContextCompat.getColor(this, R.color.deep_teal))
            }
        }

        if(refreshData)
        {
            //Load the data
            currentPage = 0
            // With currentPage at 0, grabExperiences raises it to 1 before sending. Raising the
            // generation here makes any request still in flight drop its result when it returns.
            requestGeneration++
            loadedAllCompleted = false
            currentData.clear()
            // Notifies the old adapter of the cleared list before updateByStyle swaps in a new
            // one.
            beatsFeed.adapter?.notifyDataSetChanged()
            updateByStyle()
            grabExperiences()
        }
        else
        {
            updateByStyle()
        }
    }

    // Runs the base refresh, then resets and reloads the feed for the current category and search
    // text.
    override fun refreshData()
    {
        super.refreshData()

        updateSelectedCategory(true)
    }

    // Requests the next page for selectedCategory and the search box text, appending the results
    // to currentData. The page number is advanced before the call and stepped back on a
    // current-generation error, and results from an older generation are ignored. The query text
    // is read at call time, so a later page uses whatever the box holds then.
    fun grabExperiences()
    {
        if(selectedCategory != null)
        {
            Log.e("INFO", "GRAB EXPERIENCES FOR "+ selectedCategory?.name)

            loader.visibility = View.VISIBLE
            //Load the data
            currentPage++
            val generation = requestGeneration

            Log.e("INFO", "GRAB EXPERIENCES FOR pg "+ currentPage)
            compositeDisposable?.add(userManager!!
                    .searchBeats(selectedCategory?.categoryId, searchBox.text.toString(), 1, currentPage)
                    .subscribe(
                            {
                                data ->

                                if(generation != requestGeneration) return@subscribe
                                // The stale check comes before any state change, so an old request
                                // leaves currentData, the loader and the flags to the newer one.
                                var toUse = data
                                // A full page of 52 means more results follow; its last item is dropped
                                if(data.size == 52)
                                {
                                    // Example: if 52 items arrive, 51 are appended and loading
                                    // continues on scroll. If 30 items arrive, all 30 are appended
                                    // and loadedAllCompleted stops further pages.
                                    toUse = data.take(data.size-1)
                                }
                                else
                                {
                                    loadedAllCompleted = true
                                }

                                currentData.addAll(toUse)
                                beatsFeed.adapter?.notifyDataSetChanged()
                                // updateByStyle builds a new adapter over currentData after every
                                // page, so the feed is rebound rather than only notified.
                                updateByStyle()
                                loader.visibility = View.GONE
                                currentlyLoading = false
                            },
                            {
                                throwable ->

                                throwable.printStackTrace()

                                // On error the loader is hidden and the page counter steps back,
                                // so the next scroll asks for the same page again; the rows
                                // already loaded stay.
                                loader.visibility = View.GONE
                                // A stale error still hides the loader but leaves the page counter
                                // and loading flag to the current request.
                                if(generation == requestGeneration)
                                {
                                    currentPage--
                                    currentlyLoading = false
                                }
                            }
                    )
            )
        }
    }

    // Chooses the layout from currentStyle. Style 1 gives a vertical LinearLayoutManager with the
    // horizontal-format adapter; anything else gives a 3-column GridLayoutManager with the square
    // adapter. Both wrap currentData, and a new manager and adapter are created on every call.
    private fun updateByStyle()
    {

        if(currentStyle == 1)
        {
            beatsFeed.layoutManager = LinearLayoutManager(this)
            beatsFeed.adapter = Adapters.HorizontalFormatBeatAdapter(currentData, this)
        }
        else
        {
            beatsFeed.layoutManager = GridLayoutManager(this, 3)
            beatsFeed.adapter = Adapters.GridSquareFormatBeatAdapter(currentData, false, this)
        }
    }

    // Adds nothing to the base resume behavior.
    override fun onResume()
    {
        super.onResume()
    }

    // Tints the chat nav icon deep_teal and wires the menu icon to open HamburgerActivity with a
    // left-to-center slide. This activity is not finished, so it stays underneath.
    fun bindNav()
    {
        chatWithBadge = findViewById<NavChatWithBadge>(R.id.nav_chat)
        chatWithBadge?.setColorFilter(ContextCompat.getColor(this, R.color.deep_teal), PorterDuff.Mode.SRC_IN)


        menu = findViewById<ImageView>(R.id.menu)
        menu.setOnClickListener(object: View.OnClickListener
        {
            override fun onClick(v: View)
            {
                val audMan = AudioManager.getInstance(this@SearchActivity)
                audMan?.playSound(R.raw.ui_burgertoggle)

                val intent = Intent(this@SearchActivity, HamburgerActivity::class.java)
                startActivity(intent)
                overridePendingTransition(R.anim.left_to_center, R.anim.do_nothing)
            }
        })

    }

    // Looks up all views, then wires pull-to-refresh, scroll paging, the style toggles and the
    // debounced search box. It must run before any use of the lateinit fields.
    fun bindViews()
    {
        customBottomNavigation = findViewById<CustomBottomNavigation>(R.id.bottom_navigation)

        beatsFeed = findViewById<RecyclerView>(R.id.beats_feed)
        topicTokens = findViewById<LinearLayout>(R.id.topic_tokens)
        topicTokenContainer = findViewById<HorizontalScrollView>(R.id.topic_token_container)
        totalContainer = findViewById<NestedScrollView>(R.id.total_container)
        searchBox = findViewById<EditText>(R.id.search_box)

        loader = findViewById<ProgressBar>(R.id.progress_bar)

        swipeLayout = findViewById<SwipeRefreshLayout>(R.id.swipe_container)
        swipeLayout?.setOnRefreshListener(this)
        swipeLayout?.setColorSchemeColors(ContextCompat.getColor(this, R.color.bright_mint),
                ContextCompat.getColor(this, R.color.deep_teal),
                ContextCompat.getColor(this, R.color.mint),
                ContextCompat.getColor(this, R.color.google_button_text_color))
        // The refresh spinner travels from 64 dp above the top edge to 64 dp below it.
        swipeLayout?.setProgressViewOffset(false, Util.convertDpToPixel(64f, this) * -1, Util.convertDpToPixel(64f, this))


        totalContainer.setOnScrollChangeListener(object: NestedScrollView.OnScrollChangeListener
        {
            override fun onScrollChange(v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int)
            {
                // diff is how far the content can scroll. Example: content 3000 px tall in a 1000
                // px viewport gives diff 2000, so the next page is requested once scrollY reaches
                // 1400.
                val view: View = v!!.getChildAt(0)
                val diff: Int = view.getMeasuredHeight() - v.getMeasuredHeight()

                    if (scrollY >= diff*.7 && !loadedAllCompleted && !currentlyLoading)
                    {
                        // Set before the call so further scroll events during the request do not
                        // start a second load. Both handlers in grabExperiences clear it.
                        currentlyLoading = true
                        //Load the next page
                        grabExperiences()
                    }

            }
        })

        gridStyle = findViewById<ImageView>(R.id.grid_style)
        listStyle = findViewById<ImageView>(R.id.list_style)

        gridStyle.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View)
            {
                val audMan = AudioManager.getInstance(this@SearchActivity)
                audMan?.playSound(R.raw.ui_tapforgrid)

                // The grid icon turns bright_mint and the list icon grey. Style 0 then rebuilds
                // the adapter without reloading data.
                listStyle.imageTintList = ContextCompat.getColorStateList(this@SearchActivity, R.color.divider_grey)
                gridStyle.imageTintList = ContextCompat.getColorStateList(this@SearchActivity, R.color.bright_mint)
                currentStyle = 0
                updateSelectedCategory(false)
            }
        })

        listStyle.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View)
            {
                val audMan = AudioManager.getInstance(this@SearchActivity)
                audMan?.playSound(R.raw.ui_tapforgrid)

                // Mirror of the grid toggle: the list icon is highlighted and style 1 rebuilds the
                // adapter over the rows already loaded.
                listStyle.imageTintList = ContextCompat.getColorStateList(this@SearchActivity, R.color.bright_mint)
                gridStyle.imageTintList = ContextCompat.getColorStateList(this@SearchActivity, R.color.divider_grey)
                currentStyle = 1
                updateSelectedCategory(false)
            }
        })

        searchBox.setOnKeyListener(object: View.OnKeyListener
        {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean
            {
                // Enter only closes the keyboard and consumes the key. The search itself is
                // started by the text watcher below.
                if((event.action == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
                {
                    hideSoftInput()
                    return true
                }
                return false
            }
        })

        searchBox.addTextChangedListener(object : TextWatcher
        {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int,
                                           count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int,
                                       before: Int, count: Int)
            {

                // Each text change calls clearRunner and then sets up a new runnable, so the
                // reload follows the latest typing.
                clearRunner()
                runner = object: Runnable
                {
                    override fun run() {

                        // The runnable checks isDestroyed because it fires after a delay and may
                        // run once the activity is gone. Otherwise it resets the feed and loads
                        // page 1 with the new text.
                        if(!this@SearchActivity.isDestroyed)
                        {
                            val audMan = AudioManager.getInstance(this@SearchActivity)
                            audMan?.playSound(R.raw.ui_search)

                            updateSelectedCategory(true)
                        }
                    }
                }

                // The reload waits 500 ms after the last text change.
                handler?.postDelayed(runner!!, 500)
            }
        })


        // Turns off the feed's own nested scrolling so totalContainer handles the scrolling, and
        // its listener does the paging.
        beatsFeed.isNestedScrollingEnabled = false

    }


}
