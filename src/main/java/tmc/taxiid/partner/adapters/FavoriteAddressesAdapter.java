/*
 * Lists FavoriteAddress entries, each row showing the title, or "Geef naam" when the title is null
 * or empty, above "street housenr, city". Stable ids come from mIdMap, which maps each address to
 * its list index when setContent or addContent adds it, and hasStableIds reports true.
 * getLetterPosition has the same form as in FavoriteDriversAdapter but finds no entries here.
 */
package tmc.taxiid.partner.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import tmc.taxiid.partner.R;
import tmc.taxiid.partner.data.FavoriteAddress;

public class FavoriteAddressesAdapter extends BaseAdapter
{
    private List<FavoriteAddress> mDataList;
    private Context mContext;
    private final LayoutInflater mInflater;

    /**
     * Keyed by FavoriteAddress equality, so equal addresses share one entry and the later index
     * wins, e.g. [A, B, A] gives A→2 and B→1.
     */
    private HashMap<FavoriteAddress,Integer> mIdMap = new HashMap<>();
    /**
     * Id returned for a position outside the range of the id map.
     */
    final int INVALID_ID = -1;
    /**
     * The list has no letter headers, so this stays empty and every letter gives position 0.
     */
    private HashMap<String, Integer> mLetterPositions = new HashMap<>();

    /**
     * Keeps the caller's list, into which addContent later appends; ids start as indexes 0 to
     * size-1.
     */
    public FavoriteAddressesAdapter(Context context,List<FavoriteAddress> dataList)
    {
        this.mDataList = dataList;
        this.mContext = context;

        mInflater = LayoutInflater.from(mContext);

        for (int i = 0; i < dataList.size(); i++) {
            mIdMap.put(dataList.get(i), i);
        }
    }

    @Override
    public int getCount()
    {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Checks against the id map size; setContent and addContent give every item an id.
        if (position < 0 || position >= mIdMap.size()) {
            return INVALID_ID;
        }

        FavoriteAddress address = (FavoriteAddress) getItem(position);
        return mIdMap.get(address);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Replaces the list reference and rebuilds every id from 0, so old ids do not carry over.
     */
    public void setContent(List<FavoriteAddress> dataList)
    {
        mDataList = dataList;
        mIdMap.clear();

        for (int i = 0; i < mDataList.size(); i++) {
            mIdMap.put(mDataList.get(i), i);
        }

        notifyDataSetChanged();
    }

    public void addContent(List<FavoriteAddress> dataList)
    {
        // New items get ids that continue from the old size, e.g. 3 existing items plus 2 new ones
        // get ids 3 and 4.
        int first = mDataList.size();
        mDataList.addAll(dataList);

        for (int i = first; i < mDataList.size(); i++) {
            mIdMap.put(mDataList.get(i), i);
        }

        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        FavoriteAddress item = mDataList.get(position);

        // A fresh row on each call; convertView is not reused.
        View newView = mInflater.inflate(R.layout.view_favorite_address_list_item, parent, false);

        TextView subTitleText = (TextView) newView.findViewById(android.R.id.text2);

        // E.g. street "Main", housenr "12" and city "Town" give "Main 12, Town"; %s prints a null
        // field as "null".
        subTitleText.setText(String.format("%s %s, %s", item.street, item.housenr, item.city));

        TextView titleText = (TextView) newView.findViewById(android.R.id.text1);
        if (item.getTitle() == null || item.getTitle().isEmpty())
            titleText.setText("Geef naam");
        else
            titleText.setText(item.getTitle());

        return newView;
    }

    /**
     * letter must not be null; it is uppercased with the default locale before the lookup.
     */
    public int getLetterPosition(String letter)
    {
        String key = letter.toUpperCase();
        return mLetterPositions.containsKey(key)? mLetterPositions.get(key) : 0;
    }
}
