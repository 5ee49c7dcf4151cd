/*
 * An image button that carries one fixed tint, can spin while a location search runs, and fades to
 * half opacity when auto-focus is allowed; the owner calls startSearchAnim and stopSearchAnim in
 * pairs around each search.
 */
package tmc.taxiid.partner.activities.map;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import tmc.taxiid.partner.R;

public class FindMyLocationButton extends ImageButton {

    private boolean allowAutoFocus;

    public FindMyLocationButton(Context context) {
        super(context);
        init(context, null, 0);
    }

    public FindMyLocationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public FindMyLocationButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public FindMyLocationButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // SRC_IN paints every visible pixel of the drawable in this one colour and keeps the
        // drawable's own transparency, so any icon set in the layout takes the same tint.
        this.setColorFilter(new PorterDuffColorFilter(0xFF02B7FE, PorterDuff.Mode.SRC_IN));
    }

    public void startSearchAnim(){
        // The rotation is loaded from the resource on each call, and starting it replaces any
        // animation already on the view, so repeated calls restart the spin instead of stacking.
        this.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate_around_center_point_repeat));
    }

    public void stopSearchAnim(){
        // Removing the animation stops it, including one set to repeat.
        this.clearAnimation();
    }

    public void setAllowAutoFocus(boolean allow){
        this.allowAutoFocus = allow;
        // Allowed gives alpha 0.5 and not allowed gives 1, so the button is dimmed while the map
        // follows the phone.
        this.setAlpha(allow ? 0.5f : 1f);
    }

}
