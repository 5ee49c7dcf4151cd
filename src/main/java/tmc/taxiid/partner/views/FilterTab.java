/*
 * A tab label that keeps two overlaid text views with the same text, one for the normal look and
 * one for the selected look, and switches between them when the selection state changes. The text
 * views are not looked up here, so they must be assigned before setText or setSelected is used;
 * FilterTab_ assigns them after inflating. When mAnimateSelectionChange is set, the switch is a
 * 100 ms cross-fade: the incoming view is made visible and fades in while the outgoing view fades
 * out and is hidden when its fade ends. Otherwise the visibilities flip at once.
 */
package tmc.taxiid.partner.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A composite of two text views as a tab view in the {@link FilterTabsView}
 */
public class FilterTab
        extends FrameLayout {

    /**
     * Package-private so that FilterTab_, in the same package, can assign them after inflation.
     */
    TextView mNormalTextView;
    TextView mSelectedTextView;

    /**
     * Chooses between the cross-fade and the instant visibility swap in setSelected.
     */
    protected boolean mAnimateSelectionChange = true;

    public FilterTab(Context context) {
        super(context);
    }

    public FilterTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setText(String text) {
        mNormalTextView.setText(text);
        mSelectedTextView.setText(text);
    }

    @Override
    public void setSelected(boolean selected) {

        // Compared before super.setSelected, because afterwards isSelected already returns the new
        // value. Setting the current state again therefore changes no visibility.
        boolean changed = (selected != isSelected());

        super.setSelected(selected);

        if (changed) {
            if (mAnimateSelectionChange) {
                Animation fadeOut =
                        AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
                Animation fadeIn =
                        AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);

                // Overrides the default length of the platform fade animations, so each fade takes
                // 100 ms.
                fadeOut.setDuration(100);
                fadeIn.setDuration(100);

                if (selected) {
                    mSelectedTextView.setVisibility(VISIBLE);

                    // Hides the normal text only when its fade-out ends, so both labels are
                    // visible while they cross-fade.
                    fadeOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mNormalTextView.setVisibility(INVISIBLE);
                        }
                    });

                    mNormalTextView.startAnimation(fadeOut);
                    mSelectedTextView.startAnimation(fadeIn);
                } else {
                    mNormalTextView.setVisibility(VISIBLE);

                    mNormalTextView.startAnimation(fadeIn);
                    mSelectedTextView.startAnimation(fadeOut);

                    // Hides the selected text once its fade-out ends, leaving only the normal
                    // label visible.
                    fadeOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mSelectedTextView.setVisibility(INVISIBLE);
                        }
                    });
                }
            } else {
                if (selected) {
                    mNormalTextView.setVisibility(INVISIBLE);
                    mSelectedTextView.setVisibility(VISIBLE);
                } else {
                    mNormalTextView.setVisibility(VISIBLE);
                    mSelectedTextView.setVisibility(INVISIBLE);
                }
            }
        }

    }
}
