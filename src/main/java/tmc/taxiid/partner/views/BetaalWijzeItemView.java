/*
 * A list row that shows a BetaalWijzeItem, with the title in text1 and the optional subtitle in
 * text2. It inflates no layout itself, so those child views must already exist when
 * setBetaalWijzeItem is called, or the lookups return null.
 */
package tmc.taxiid.partner.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import tmc.taxiid.partner.data.BetaalWijzeItem;

public class BetaalWijzeItemView extends LinearLayout {

    private BetaalWijzeItem mItem;

    public BetaalWijzeItemView(Context context) {
        super(context);

    }

    public BetaalWijzeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public BetaalWijzeItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public BetaalWijzeItem getBetaalWijzeItem() {
        return mItem;
    }

    /**
     * Keeps the item for getBetaalWijzeItem, then fills the row from it. A null item throws when
     * its title is read.
     */
    public void setBetaalWijzeItem(BetaalWijzeItem item) {
        mItem = item;

        ((TextView) findViewById(android.R.id.text1)).setText(item.mTitle);

        if (item.mSubTitle != null) {
            TextView sub = (TextView) findViewById(android.R.id.text2);
            sub.setText(item.mSubTitle);
            sub.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so a row without a subtitle leaves no empty space for
            // it.
            findViewById(android.R.id.text2).setVisibility(View.GONE);
        }
    }
}
