/*
 * Keeps rides in a private list, sorted by date with undated rides first, and shows each one
 * through a RideItemView in list mode. Every read of the list is synchronized on it, and setData
 * takes the same lock when it replaces the contents. Change notifications are posted to the main
 * looper, so notifyDataSetChanged may be called from any thread. Row taps go to an optional
 * item-click listener with the row's position and ride id.
 */
package tmc.taxiid.partner.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TableLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import tmc.taxiid.partner.R;
import tmc.taxiid.partner.data.Rit;
import tmc.taxiid.partner.views.RideItemView;
import tmc.taxiid.partner.views.RideItemView_;

public class RitOverzichtAdapter extends BaseAdapter {

    private final ArrayList<Rit> mData = new ArrayList<Rit>();

    private final LayoutInflater mLayoutInflater;

    private final Context mContext;

    private AdapterView.OnItemClickListener mItemClickListener;

    private final Handler mHandler;

    /**
     * Orders by datum, ascending; a null date sorts before any dated ride, and two null dates
     * compare equal. E.g. rit undated and rit2 dated: the first two tests fail and -1 is returned.
     */
    private static final Comparator<Rit> ritComparator = new Comparator<Rit>() {
        @Override
        public int compare(Rit rit, Rit rit2) {
            if(rit.datum != null && rit2.datum != null)
                return rit.datum.compareTo(rit2.datum);
            else if(rit2.datum == null)
                return rit.datum == null ? 0 : 1;
            else if(rit.datum == null)
                return -1;

            return 0;
        }
    };

    public class RitViewHolder {
        Rit rit;
        int position;
        TableLayout table;
    }

    public RitOverzichtAdapter(Context context, List<Rit> data) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mData.addAll(data);
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public int getCount() {
        synchronized (mData) {
            return mData == null ? 0 : mData.size();
        }
    }

    @Override
    public Rit getItem(int position) {
        synchronized (mData) {
            // An empty list gives null for any position instead of throwing; a non-empty list
            // still throws for an index out of range.
            return mData == null || mData.size() == 0 ? null : mData.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        synchronized (mData) {
            Rit rit = getItem(position);
            // Ids are ride ids, to match hasStableIds; -1 marks a position with no ride.
            return rit == null ? -1 : rit.rit_id;
        }
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RideItemView view;

        RitViewHolder holder;
        if (convertView == null) {
            holder = new RitViewHolder();
            view = RideItemView_.build(mContext);
            view.setMode(RideItemView.MODE_LIST);
            holder.table = (TableLayout)view.findViewById(R.id.table);
            view.setTag(holder);
        }
        else {
            view = (RideItemView)convertView;
            holder = (RitViewHolder)view.getTag();
        }

        Rit rit = getItem(position);
        view.setData(rit);
        view.setOnClickListener(onClickListener);

        // Set again on every bind, because the shared click listener reads the position back from
        // this holder.
        holder.position = position;

        return view;
    }

    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                RitViewHolder holder = (RitViewHolder)v.getTag();

                RideItemView view = (RideItemView) v;
                int position = holder.position;
                mItemClickListener.onItemClick(null, v, position, view.getData().rit_id);
            }
        }
    };

    private void _notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Posting at the front of the main queue runs the real notification on the UI thread ahead
        // of other pending messages, so this call returns before observers are told.
        mHandler.postAtFrontOfQueue(new Runnable() {

            @Override
            public void run() {
                _notifyDataSetChanged();
            }
        });
    }

    public void setData(List<Rit> ritList) {
        // Sorts the caller's list in place before taking the lock. This method does not notify, so
        // the view changes only at the next notifyDataSetChanged.
        Collections.sort(ritList, ritComparator);

        synchronized (mData) {
            mData.clear();
            if (ritList != null && ritList.size() > 0)
                mData.addAll(ritList);
        }

    }

}
