/*
 * Lists FavoriteDriver entries in groups by first letter, with a header row before the first
 * driver of each letter. setContent flattens the input into FavoriteDriverWrapper entries and
 * records where each header sits in mLetterPositions. getView then sends each entry to the header
 * or the driver layout. Headers are disabled, so only driver rows can be clicked. The input must
 * already be ordered by name, because a header is added only at the first driver with a new
 * letter.
 */
package tmc.taxiid.partner.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tmc.taxiid.partner.R;
import tmc.taxiid.partner.data.FavoriteDriver;

public class FavoriteDriversAdapter extends BaseAdapter
{

    private List<FavoriteDriverWrapper> mDataList;
    /**
     * Maps an uppercase letter to the position of its header row in mDataList.
     */
    private HashMap<String,Integer> mLetterPositions;
    private final Context mContext;
    private final LayoutInflater mInflater;


    public FavoriteDriversAdapter(Context context,List<FavoriteDriver> drivers)
    {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);

        // Builds the list at once, so mDataList and mLetterPositions are never null after
        // construction.
        setContent(drivers);
    }

    @Override
    public int getCount()
    {
        return mDataList.size();
    }

    @Override
    public FavoriteDriverWrapper getItem(int position)
    {
        return mDataList.get(position);
    }

    @Override
    public int getViewTypeCount()
    {
        return 2;
    }

    @Override
    public int getItemViewType(int position)
    {
        // 1 for headers and 0 for drivers, matching getViewTypeCount of 2 so recycled rows keep
        // the right layout.
        return mDataList.get(position).isHeader ? 1 : 0;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which shift whenever setContent inserts headers differently.
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows cannot be selected or clicked.
        return !mDataList.get(position).isHeader;
    }

    /**
     * Worked example: drivers "Alpha", "Bravo", "beta" give [header A, Alpha, header B, Bravo,
     * beta] with map A→0 and B→2, as currentIndex counts both headers and drivers.
     */
    public void setContent(List<FavoriteDriver> dataList)
    {
        mDataList = new ArrayList<>();
        mLetterPositions = new HashMap<>();

        int currentIndex = 0;

        for (FavoriteDriver driver : dataList)
        {

            // driver_name must be non-empty, or charAt(0) throws; uppercasing with the default
            // locale puts "beta" and "Bravo" under one header.
            String letter = String.valueOf(driver.driver_name.charAt(0)).toUpperCase();

            boolean newLetter = !mLetterPositions.containsKey(letter);

            // The first driver with a letter records the current index before the header is added,
            // so the map points at the header row itself.
            if (newLetter)
            {
                mLetterPositions.put(letter, currentIndex);
            }

            if (newLetter)
            {
                mDataList.add(new FavoriteDriverWrapper(null, letter,true));
                currentIndex++;
            }

            mDataList.add(new FavoriteDriverWrapper(driver,letter,false));
            currentIndex++;
        }

        notifyDataSetChanged();
    }



    public View getDriverView(FavoriteDriver driver, int position, View convertView, ViewGroup parent)
    {
        if(convertView  == null)
        {
            convertView = mInflater.inflate(R.layout.view_favorite_driver_list_item,parent,false);
        }

        ImageView imgStar = (ImageView) convertView.findViewById(R.id.imgStar);

        // The star is set on every bind, because a recycled row may still show another driver's
        // state.
        if(driver.is_favorite)
        {
            imgStar.setImageResource(R.drawable.ic_star);
        }
        else
        {
            imgStar.setImageResource(R.drawable.ic_star_grey);
        }

        TextView txtName = (TextView) convertView.findViewById(android.R.id.text1);

        txtName.setText(driver.driver_name);

        return convertView;
    }

    public View getHeaderView(String letter, int position, View convertView, ViewGroup parent)
    {
        if(convertView  == null)
        {
            convertView = mInflater.inflate(R.layout.view_favorite_driver_list_header, parent, false);
        }

        TextView txtHeader = (TextView) convertView.findViewById(R.id.txtHeader);
        txtHeader.setText(letter);

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        FavoriteDriverWrapper wrapper = mDataList.get(position);

        return wrapper.isHeader ? getHeaderView(wrapper.letter, position,convertView,parent) : getDriverView(wrapper.favoriteDriver, position,convertView,parent);
    }

    /**
     * An unknown letter gives 0, the top of the list.
     */
    public int getLetterPosition(String letter)
    {
        String key = letter.toUpperCase();
        return mLetterPositions.containsKey(key)? mLetterPositions.get(key) : 0;
    }

    /**
     * One list entry: a header holds only its letter and a null favoriteDriver, while a driver
     * entry holds the driver and its group letter.
     */
    public static class FavoriteDriverWrapper
    {
        public final FavoriteDriver favoriteDriver;
        public final boolean isHeader;
        private final String letter;

        FavoriteDriverWrapper(FavoriteDriver driver, String letter, boolean isHeader)
        {
            this.isHeader = isHeader;
            this.favoriteDriver = driver;
            this.letter = letter;
        }
    }
}
