/*
 * Lists BetaalWijzeItem entries, each row showing mTitle and, only when mSubTitle is set, a
 * visible subtitle. setContent replaces the items and addContent appends them, both in the list
 * the constructor received, and every row is enabled.
 */
package tmc.taxiid.partner.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import tmc.taxiid.partner.R;
import tmc.taxiid.partner.data.BetaalWijzeItem;

public class BetaalWijzeAdapter extends BaseAdapter
{

    /**
     * The caller's list, changed in place by setContent and addContent.
     */
    private List<BetaalWijzeItem> mDataList;
    private Context mContext;
    private final LayoutInflater mInflater;

    public BetaalWijzeAdapter(Context context,List<BetaalWijzeItem> dataList)
    {
        this.mDataList = dataList;
        this.mContext = context;

        mInflater = LayoutInflater.from(mContext);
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
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    /**
     * Clears and refills the same instance; dataList must be a different list, since clearing
     * first would also empty it.
     */
    public void setContent(List<BetaalWijzeItem> dataList)
    {
        mDataList.clear();
        mDataList.addAll(dataList);
        notifyDataSetChanged();
    }
    public void addContent(List<BetaalWijzeItem> dataList)
    {
        mDataList.addAll(dataList);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        BetaalWijzeItem item = mDataList.get(position);

        // Inflates a fresh row on every call and ignores convertView, so the subtitle of an item
        // without one keeps its state from the layout and needs no reset.
        View newView = mInflater.inflate(R.layout.view_betaalwijze_list_item, parent, false);

        TextView textView = (TextView) newView.findViewById(android.R.id.text1);

        textView.setText(item.mTitle);

        if(item.mSubTitle != null)
        {
            TextView subTitleText = (TextView) newView.findViewById(android.R.id.text2);
            subTitleText.setText(item.mSubTitle);
            subTitleText.setVisibility(View.VISIBLE);
        }
        return newView;
    }



}
