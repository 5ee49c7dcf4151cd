/*
 * Shows locations as two-line rows, reusing recycled rows. A row's text comes from the location's
 * title and an address built from street, house number and city, with the international alias as
 * fallback. In customer mode every item must be a VasteKlant, and its title heads the row. A
 * location marked current is relabelled last: the text already chosen as title moves to the
 * subtitle, and the current-location label becomes the title.
 */
package tmc.taxiid.partner.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tmc.taxiid.partner.BaseActivity;
import tmc.taxiid.partner.R;
import tmc.taxiid.partner.data.Location;
import tmc.taxiid.partner.data.VasteKlant;

public class LocatieAdapter<T extends Location> extends BaseAdapter {

    private List<T> mDataList;
    private Context mContext;
    private boolean mVasteKlant = false;
    private final LayoutInflater mInflater;
    private String mCurrentLocationString;

    public LocatieAdapter(Context context, List<T> dataList) {
        this(context, dataList, false);

    }

    /**
     * The context must be a BaseActivity, since it is cast to one to fetch the current-location
     * label once here.
     */
    public LocatieAdapter(Context context, List<T> dataList, boolean vasteKlant) {
        mVasteKlant = vasteKlant;
        mDataList = dataList;
        mContext = context;
        mCurrentLocationString = ((BaseActivity)mContext).getString("tv_current_location");
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Clears and refills the constructor's list object, so the caller's list changes too.
     */
    public void setContent(List<T> dataList) {
        mDataList.clear();
        mDataList.addAll(dataList);
        notifyDataSetChanged();
    }

    public void addContent(List<T> dataList) {
        mDataList.addAll(dataList);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_location_list_item, parent, false);
        }

        Location location = mDataList.get(position);

        TextView txtTitle = (TextView) convertView.findViewById(android.R.id.text1);
        TextView txtSubtitle = (TextView) convertView.findViewById(android.R.id.text2);

        String fullAddress, city = "";

        // Customer mode casts each item to VasteKlant, so a plain Location in the list would throw
        // ClassCastException.
        if (mVasteKlant) {

            VasteKlant item = (VasteKlant) mDataList.get(position);

            // The full form needs all three parts non-empty, e.g. street Main, number 5, city Town
            // gives "Main 5, Town". The short form needs housenr to be exactly null; an empty
            // housenr fails both tests and the alias is used.
            if (location.city != null && location.city.length() > 0 && location.housenr != null && location.housenr.length() > 0 && location.street != null && location.street.length() > 0) {
                fullAddress = location.street + " " + location.housenr + ", " + location.city;
            } else if (location.city != null && location.city.length() > 0 && location.housenr == null && location.street != null && location.street.length() > 0) {
                fullAddress = location.street + ", " + location.city;
            } else {
                fullAddress = location.internationalalias;
            }

            txtTitle.setText(item.getTitle());
            txtSubtitle.setText(fullAddress);
            txtSubtitle.setVisibility(View.VISIBLE);

        } else {

            if (location.city != null && location.city.length() > 0 && location.housenr != null && location.housenr.length() > 0 && location.street != null && location.street.length() > 0) {
                fullAddress = location.street + " " + location.housenr + ", " + location.city;
                city = location.city;
            } else if (location.city != null && location.city.length() > 0 && location.housenr == null && location.street != null && location.street.length() > 0) {
                fullAddress = location.street + ", " + location.city;
            } else {
                fullAddress = location.internationalalias;
            }


            // Without a title, the address becomes the title and city the subtitle; city is still
            // the empty string unless the full-address branch ran.
            if(TextUtils.isEmpty(location.getTitle())) {
                if(city == null) {
                    txtTitle.setText(fullAddress);
                    txtSubtitle.setVisibility(View.GONE);
                }
                else {
                    txtTitle.setText(fullAddress);
                    txtSubtitle.setVisibility(View.VISIBLE);
                    txtSubtitle.setText(city);
                }
            } else {
                txtTitle.setText(location.getTitle());
                txtSubtitle.setText(fullAddress);
                txtSubtitle.setVisibility(View.VISIBLE);
            }
        }

        ImageView currentLocationIcon = (ImageView) convertView.findViewById(R.id.currentLocation);
        // Runs after both branches and overrides their text. Both icon and subtitle visibility are
        // set on every bind because convertView may still hold the previous row's state.
        if(location.current) {
            currentLocationIcon.setVisibility(View.VISIBLE);
            txtSubtitle.setText(txtTitle.getText());
            txtTitle.setText(mCurrentLocationString);
            txtSubtitle.setVisibility(View.VISIBLE);
        } else {
            currentLocationIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

}
