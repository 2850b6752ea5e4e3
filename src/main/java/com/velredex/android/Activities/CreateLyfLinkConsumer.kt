/*
 * Receives the fetched category list, rebuilds the activity's category grid with one toggle button
 * for each category whose lyf_link_flag is 1, and then ends the loader. Each button's
 * CreateLyfLinkCategoryClick edits the activity's selectedIds.
 */
package com.velredex.android.Activities

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import com.velredex.android.DataModels.Category
import com.velredex.android.Util.Util
import com.velredex.android.Utility.CategoryButtonView
import io.reactivex.functions.Consumer

internal class CreateLyfLinkConsumer(internal val activity: ChatThreadActivity) :
    Consumer<List<Category>> {
    @Throws(Exception::class)
    override fun accept(categories: List<Category>) {
        activity.categoryGridLayout.visibility = View.VISIBLE
        // Clearing first means a repeat fetch replaces the buttons instead of adding a second set.
        activity.categoryGridLayout.removeAllViews()

        for (category in categories) {
            if (category.lyf_link_flag != 1) {
                continue
            }

            val button = CategoryButtonView(activity as Context)
            button.setCategory(category)

            // A width of 0 plus column weight 1 makes columns share the row width by weight rather
            // than by each button's text width.
            val columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f)

            val layoutParams = GridLayout.LayoutParams(
                ViewGroup.MarginLayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
            layoutParams.columnSpec = columnSpec
            // Margins are 4 dp on each side and 8 dp below, converted to pixels for the screen
            // density.
            layoutParams.setMargins(
                Util.convertDpToPixel(4f, activity as Context),
                0,
                Util.convertDpToPixel(4f, activity as Context),
                Util.convertDpToPixel(8f, activity as Context)
            )
            button.layoutParams = layoutParams
            button.setOnClickListener(CreateLyfLinkCategoryClick(this, category, button))
            activity.categoryGridLayout.addView(button)
        }

        activity.setLoader(false)
    }
}
