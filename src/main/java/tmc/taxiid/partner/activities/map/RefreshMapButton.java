package tmc.taxiid.partner.activities.map;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import tmc.taxiid.partner.R;

/**
 * Map button that asks for fresh data and spins until the next partner poll result arrives.
 */
public class RefreshMapButton extends ImageButton {

    public RefreshMapButton(Context context) {
        super(context);
    }

    public RefreshMapButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshMapButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only from API 21, the level that brought the View constructor with defStyleRes.
     */
    @TargetApi(21)
    public RefreshMapButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void startAnim() {
        // A fresh animation is loaded on every call and replaces any spin already running.
        this.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate_around_center_point_repeat));
    }

    public void stopAnim() {
        // Clearing the view's animation ends the repeating spin started by startAnim.
        this.clearAnimation();
    }

}
