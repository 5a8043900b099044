/*
 * Small replacement for the Progress Activity library's ProgressFrameLayout, which no registry here
 * serves: a FrameLayout that shows its children as content, or hides them behind a loading spinner
 * or an error view with an image, a title, a text and a button.
 */
package com.vlonjatg.progressactivity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ProgressFrameLayout extends FrameLayout {
    private View stateView;

    public ProgressFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showContent() {
        showState(null);
    }

    public void showLoading() {
        showState(new ProgressBar(getContext()));
    }

    public void showError(Drawable icon, String title, String description, String buttonText, View.OnClickListener buttonClickListener) {
        LinearLayout errorView = new LinearLayout(getContext());
        errorView.setOrientation(LinearLayout.VERTICAL);
        errorView.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView iconView = new ImageView(getContext());
        iconView.setImageDrawable(icon);
        errorView.addView(iconView);
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setTextSize(24);
        titleView.setGravity(Gravity.CENTER);
        errorView.addView(titleView);
        TextView descriptionView = new TextView(getContext());
        descriptionView.setText(description);
        descriptionView.setGravity(Gravity.CENTER);
        errorView.addView(descriptionView);
        Button button = new Button(getContext());
        button.setText(buttonText);
        button.setOnClickListener(buttonClickListener);
        errorView.addView(button);
        showState(errorView);
    }

    /** Shows the given state view instead of the content, or the content again when it is null. */
    private void showState(View state) {
        if (stateView != null) {
            removeView(stateView);
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(state == null ? VISIBLE : GONE);
        }
        stateView = state;
        if (state != null) {
            addView(state, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }
}
