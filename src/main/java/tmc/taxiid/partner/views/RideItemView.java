package tmc.taxiid.partner.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.DateFormat;

import tmc.taxiid.partner.BaseActivity;
import tmc.taxiid.partner.data.Rit;
import tmc.taxiid.partner.data.RitField;

/**
 * One ride: its date, start, destination and price, then its extra fields, each as a key/value
 * row of the table. In list mode a tap on the item is handed to the click listener of this view,
 * which the list adapter sets; in detail mode the rows are shown without the disclosure arrow.
 */
public class RideItemView extends LinearLayout {

    public static final int MODE_DETAIL = 2;
    public static final int MODE_LIST = 3;

    View ride_disclosure;
    ViewGroup item;
    TableLayout table;

    private Rit mRit;
    private int mMode = MODE_LIST;

    public RideItemView(Context context) {
        super(context);
    }

    public RideItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Rit getData() {
        return mRit;
    }

    /**
     * A null ride empties the table.
     */
    public void setData(Rit rit) {
        mRit = rit;
        // Old rows go first, so a second setData replaces the rows instead of adding to them.
        // table must already be set when this runs.
        table.removeAllViews();
        // Long values wrap instead of pushing the row past the screen edge.
        table.setColumnShrinkable(1, true);
        if (rit == null) {
            return;
        }
        if (rit.datum != null) {
            addRow("scherm_ritten_vertrekdatum", DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(rit.datum));
        }
        addRow("scherm_ritten_vertrekadres", rit.getSimpleStartText());
        addRow("scherm_ritten_aankomstadres", rit.getSimpleDestText());
        // The price row shows when either the amount or its text is present.
        if (!TextUtils.isEmpty(rit.amount) || !TextUtils.isEmpty(rit.amount_text)) {
            addRow("scherm_ritdetails_betaling", rit.getPriceString());
        }
        if (rit.fields != null) {
            for (RitField field : rit.fields) {
                // Null fields and fields with an empty value get no row. The field's name is
                // looked up like the fixed keys.
                if (field != null && !TextUtils.isEmpty(field.value)) {
                    addRow(field.name, field.value);
                }
            }
        }
    }

    public void setMode(int mode) {
        mMode = mode;
        // Without a disclosure view only the mode is stored. Any mode but MODE_DETAIL shows the
        // arrow.
        if (ride_disclosure != null) {
            ride_disclosure.setVisibility(mode == MODE_DETAIL ? View.GONE : View.VISIBLE);
        }
    }

    void onItemClick(View view) {
        // In any mode but MODE_LIST a tap on the item is dropped.
        if (mMode == MODE_LIST) {
            performClick();
        }
    }

    private void addRow(String key, String value) {
        TableRow row = new TableRow(getContext());
        TextView keyView = new TextView(getContext());
        TextView valueView = new TextView(getContext());
        keyView.setText(getString(key));
        // 16 raw pixels, not dp, between the key and its value.
        keyView.setPadding(0, 0, 16, 0);
        valueView.setText(value);
        row.addView(keyView);
        row.addView(valueView);
        table.addView(row);
    }

    /**
     * Keys are looked up in the language file when the view lives in one of the app's screens.
     */
    private String getString(String tag) {
        if (tag == null) {
            // A field without a name gets an empty label.
            return "";
        }
        // Outside the app's screens the key itself is shown.
        return getContext() instanceof BaseActivity ? ((BaseActivity) getContext()).getString(tag) : tag;
    }

}
