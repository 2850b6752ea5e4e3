/*
 * A collapsible block with a title and a body, inflated from expander_view. Only the
 * title-and-body constructor fills in the text and makes the chevron toggle the content container.
 * Instances created from XML inflate the layout but get no toggle.
 */
package com.velredex.android.Utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.velredex.android.Activities.BaseActivity;
import com.velredex.android.R;

public class ExpanderView extends ConstraintLayout {

    private BaseActivity controllerActivity = null;
    private TextView title;
    private TextView body;
    private ImageView chevron;
    private ConstraintLayout contentContainer;

    private Boolean isExpanded = false;

    /**
     * Each constructor casts its context to BaseActivity, so it must be given one of those.
     */
    public ExpanderView(Context context) {
        super(context);
        controllerActivity = (BaseActivity) context;
        init();
    }

    public ExpanderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        controllerActivity = (BaseActivity) context;
        init();
    }

    public ExpanderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        controllerActivity = (BaseActivity) context;
        init();
    }

    /**
     * Fills in the title and body after init has looked up the TextViews, then wires the chevron.
     * isExpanded starts false, so the first tap expands.
     */
    public ExpanderView(Context context, String title, String body){
        super(context);
        controllerActivity = (BaseActivity) context;
        init();

        this.title.setText(title);
        this.body.setText(body);

        chevron.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapsing rotates the chevron to 270 degrees and removes the content from
                // layout with GONE; expanding rotates it to 90 and shows the content.
                if (isExpanded) {
                    isExpanded = false;
                    chevron.setRotation(270f);
                    contentContainer.setVisibility(GONE);
                } else {
                    isExpanded = true;
                    chevron.setRotation(90);
                    contentContainer.setVisibility(VISIBLE);
                }
            }
        });
    }

    /**
     * Inflates the layout into this view itself, so the lookups below search its own children.
     */
    protected void init() {
        inflate(getContext(), R.layout.expander_view, this);

        title = (TextView) findViewById(R.id.title);
        body = (TextView) findViewById(R.id.body);
        chevron = (ImageView) findViewById(R.id.chevron);
        contentContainer = (ConstraintLayout) findViewById(R.id.content_container);
    }
}
