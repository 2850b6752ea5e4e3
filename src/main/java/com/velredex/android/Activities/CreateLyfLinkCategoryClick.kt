/*
 * Toggles one category in the activity's shared selectedIds each time its button is tapped, and
 * keeps the button's selected state and text colour in step with that membership.
 */
package com.velredex.android.Activities

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import com.velredex.android.DataModels.Category
import com.velredex.android.R
import com.velredex.android.Utility.CategoryButtonView

internal class CreateLyfLinkCategoryClick(
    consumer: CreateLyfLinkConsumer,
    cat: Category,
    button: CategoryButtonView
) : View.OnClickListener {
    private val consumer: CreateLyfLinkConsumer
    private val cat: Category
    private val button: CategoryButtonView

    init {
        this.consumer = consumer
        this.cat = cat
        this.button = button
    }

    override fun onClick(view: View) {
        // Membership decides the branch, so a second tap on the same category undoes the first.
        // Since a category is added only when absent, this listener keeps each category in
        // selectedIds at most once.
        if (consumer.activity.selectedIds.contains(cat)) {
            consumer.activity.selectedIds.remove(cat)
            button.isSelected = false
            button.setTextColor(
                ContextCompat.getColor(
                    consumer.activity as Context,
                    R.color.body_text_grey
                )
            )
        } else {
            consumer.activity.selectedIds.add(cat)
            button.isSelected = true
            button.setTextColor(
                ContextCompat.getColor(
                    consumer.activity as Context,
                    R.color.white
                )
            )
        }
    }
}
