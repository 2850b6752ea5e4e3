/*
 * Builds its own background in code: a StateListDrawable with a solid fill for the selected state
 * and a thin grey outline otherwise. The background is rebuilt whenever the style changes, and the
 * look follows View.setSelected.
 */
package com.velredex.android.Utility;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.velredex.android.DataModels.Category;
import com.velredex.android.R;

/**
 * A button for one category, labelled with its name: filled while selected, outlined otherwise.
 * In search style (the search screen's row of tokens) it is a fully rounded pill.
 */
public class CategoryButtonView extends AppCompatButton {
    private static final int SELECTED_COLOR = 0xFF1F6F5C;

    private Category category;
    private boolean searchStyle;

    public CategoryButtonView(Context context) {
        super(context);
        setAllCaps(false);
        setTextColor(ContextCompat.getColor(context, R.color.body_text_grey));
        updateBackground();
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
        // A null category clears the label instead of leaving the previous name.
        setText(category != null ? category.getName() : "");
    }

    public boolean isSearchStyle() {
        return searchStyle;
    }

    public void setSearchStyle(boolean searchStyle) {
        this.searchStyle = searchStyle;
        updateBackground();
    }

    private void updateBackground() {
        // The radius is converted from dp to pixels, with the constructor starting at the 8 dp
        // style. On a density-2 screen the pill gets 40 px and the normal button 16 px.
        float radius = getResources().getDisplayMetrics().density * (searchStyle ? 20 : 8);
        StateListDrawable states = new StateListDrawable();
        // This entry must come before the empty state set, because a StateListDrawable uses the
        // first entry that matches and the empty set matches every state.
        states.addState(new int[]{android.R.attr.state_selected}, shape(radius, true));
        states.addState(new int[]{}, shape(radius, false));
        setBackground(states);
    }

    private GradientDrawable shape(float radius, boolean selected) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(radius);
        if (selected) {
            // dark enough for the white text callers give a selected button
            shape.setColor(SELECTED_COLOR);
        } else {
            // The stroke is one dp rounded to whole pixels, so a density of 1.5 gives 2 px.
            shape.setStroke(Math.round(getResources().getDisplayMetrics().density), ContextCompat.getColor(getContext(), R.color.body_text_grey));
        }
        return shape;
    }
}
