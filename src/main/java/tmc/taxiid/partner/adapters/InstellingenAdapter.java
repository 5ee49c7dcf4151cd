/*
 * Backs a settings list whose rows are either section headers or tappable entries. An item with no
 * action is drawn as a header, except position 1, which always gets the plain entry layout with
 * its icon and disclosure arrow hidden and is never enabled. Each getView call inflates a fresh
 * row, so nothing carries over between rows. setContent and addContent change the list passed to
 * the constructor in place, then refresh the list view.
 */
package tmc.taxiid.partner.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tmc.taxiid.partner.R;
import tmc.taxiid.partner.data.InstellingItem;

public class InstellingenAdapter extends BaseAdapter {

    private List<InstellingItem> mDataList;
    private final LayoutInflater mInflater;
    private Context mContext;


    public InstellingenAdapter(Context context, List<InstellingItem> dataList) {
        mDataList = dataList;
        mContext = context;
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
     * Clears and refills the constructor's list object, so the caller's list changes too; passing
     * that same list here would leave it empty after clear.
     */
    public void setContent(List<InstellingItem> dataList) {
        mDataList.clear();
        mDataList.addAll(dataList);
        notifyDataSetChanged();
    }

    /**
     * Headers (null action) and position 1 cannot be tapped; every other row with an action can.
     */
    @Override
    public boolean isEnabled(int position) {
        InstellingItem instellingItem = mDataList.get(position);
        return instellingItem.mAction != null && position != 1;
    }

    public void addContent(List<InstellingItem> dataList) {
        mDataList.addAll(dataList);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        View view;

        InstellingItem instellingItem = mDataList.get(position);

        // Position 1 takes the entry layout even when its action is null, in line with isEnabled.
        if (instellingItem.mAction == null && position != 1) {
            view = mInflater.inflate(R.layout.view_instelling_list_header, parent, false);
        } else {
            view = mInflater.inflate(R.layout.view_instelling_list_item, parent, false);
            ImageView imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
            if (position == 1) {
                imgIcon.setVisibility(View.GONE);
                ImageView imgDisclosure = (ImageView) view.findViewById(R.id.imgDisclosure);
                imgDisclosure.setVisibility(View.GONE);
            } else {
                imgIcon.setImageResource(instellingItem.mIconResource);
                // Only dropdown items swap in the dropdown arrow; other rows keep the disclosure
                // image the layout defines.
                if (instellingItem.mDropdown) {
                    ImageView imgDisclosure = (ImageView) view.findViewById(R.id.imgDisclosure);
                    imgDisclosure.setImageResource(R.drawable.ic_dropdown);
                }
            }

        }

        TextView txtTitle = (TextView) view.findViewById(android.R.id.text1);
        txtTitle.setText(instellingItem.mTitle);

        // Because each row is freshly inflated, a null subtitle leaves the second line at the
        // layout's own visibility.
        if (instellingItem.mSubTitle != null) {
            TextView txtSubtitle = (TextView) view.findViewById(android.R.id.text2);
            txtSubtitle.setText(instellingItem.mSubTitle);
            txtSubtitle.setVisibility(View.VISIBLE);
        }


        return view;
    }

}
