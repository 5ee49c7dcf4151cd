package tmc.taxiid.partner.activities.map;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Tells the map fragment that the user is touching the map, so auto-focus does not move the
 * camera away from under the finger. The touch itself is left to the map.
 */
public class MapOnTouchListener implements View.OnTouchListener {

    private final MapFragment mMapFragment;

    public MapOnTouchListener(Context context, MapFragment mapFragment) {
        mMapFragment = mapFragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // DOWN starts the interaction and UP or CANCEL ends it. Moves and extra pointers leave the
        // flag as it is.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mMapFragment.setInteracting(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mMapFragment.setInteracting(false);
                break;
        }
        return false;
    }

}
