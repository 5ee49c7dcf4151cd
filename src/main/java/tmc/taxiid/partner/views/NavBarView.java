/*
 * Builds a horizontal top bar in code: a back button on the left, a single-line centred title that
 * takes the remaining width, and a right-hand button that stays hidden until setButton gives it a
 * label. The back button forwards to the hosting activity's onBackPressed. The activity that owns
 * the bar exposes it to its fragments through NavBarReceiver.
 */
package tmc.taxiid.partner.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import tmc.taxiid.partner.BaseActivity;

/**
 * The bar at the top of a screen: a back button, the title and one optional button on the right.
 */
public class NavBarView extends LinearLayout {

    /**
     * An activity that holds a NavBarView and lets its fragments use it.
     */
    public interface NavBarReceiver {
        /**
         * Lets a fragment reach its activity's bar to change the title or the right-hand button.
         */
        NavBarView getNavBarView();

        void setNavBarTitle(CharSequence title);
    }

    private Button mBackButton;
    private TextView mTitle;
    private Button mButton;

    public NavBarView(Context context) {
        super(context);
        init();
    }

    public NavBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.rgb(0x21, 0x21, 0x21));
        // Converts 4dp to pixels for the current screen; at density 2.0 that is 8px on every side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);

        mBackButton = new Button(getContext());
        // Uses the app's translation when the bar sits in a BaseActivity, and otherwise the
        // literal "Back".
        mBackButton.setText(getContext() instanceof BaseActivity ? ((BaseActivity) getContext()).getString("btn_back") : "Back");
        mBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when the view's context is not an Activity.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });
        addView(mBackButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mTitle = new TextView(getContext());
        mTitle.setTextColor(Color.WHITE);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setSingleLine(true);
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        // Width 0 with weight 1 gives the title all the space left between the two buttons; long
        // titles are cut with an ellipsis.
        addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        mButton = new Button(getContext());
        // GONE takes no space, so the title is centred between the back button and the right edge
        // until a button is set.
        mButton.setVisibility(GONE);
        addView(mButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    /**
     * A null label hides the button.
     */
    public void setButton(String label, OnClickListener listener) {
        mButton.setText(label);
        mButton.setOnClickListener(listener);
        // The text and listener are set even for a null label, but the button stays hidden and
        // takes no space.
        mButton.setVisibility(label != null ? VISIBLE : GONE);
    }

    public void setBackButton(boolean visible) {
        // INVISIBLE, not GONE, keeps the back button's width, so hiding it does not shift the
        // title.
        mBackButton.setVisibility(visible ? VISIBLE : INVISIBLE);
    }
}
