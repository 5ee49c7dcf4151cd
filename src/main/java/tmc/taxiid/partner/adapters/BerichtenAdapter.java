/*
 * Shows Bericht messages in the reverse of their natural sort order, in two row layouts. A message
 * whose send_type is send uses the _me layout and all others the normal one. getItemViewType and
 * getViewTypeCount keep the two apart when rows are recycled. Each row shows the message text in
 * its colour, the driver name, and a short date and time in the default locale. setContent
 * replaces the contents in the same order.
 */
package tmc.taxiid.partner.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import tmc.taxiid.partner.R;
import tmc.taxiid.partner.data.Bericht;

public class BerichtenAdapter extends BaseAdapter
{

    /**
     * Holds the caller's list itself, which the constructor sorts in place, so the caller sees the
     * new order.
     */
    private List<Bericht> mDataList;
    private Context mContext;
    private final LayoutInflater mInflater;
    private DateFormat mTimeformat;
    private DateFormat mDateFormat;

    public BerichtenAdapter(Context context,List<Bericht> berichtList)
    {
        // Sorts the given list in place; berichtList must not be null and Bericht must be
        // Comparable. Sort then reverse yields descending order.
        Collections.sort(berichtList);
        Collections.reverse(berichtList);

        this.mDataList = berichtList;
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);

        // The formats are fixed once with the locale at construction; a later locale change is not
        // picked up by this adapter.
        Locale locale = Locale.getDefault();
        mDateFormat = SimpleDateFormat.getDateInstance(DateFormat.SHORT, locale);
        mTimeformat = DateFormat.getTimeInstance(DateFormat.SHORT,locale);
    }
    @Override
    public int getCount()
    {
        return mDataList.size();
    }

    @Override
    public Bericht getItem(int position)
    {
        // Positions at or beyond the size return null instead of throwing.
        return position >= mDataList.size() ? null : mDataList.get(position);
    }

    @Override
    public int getItemViewType(int position)
    {
        // Type 1 for sent messages and 0 otherwise; both values must stay below getViewTypeCount
        // (2), so the list hands back only a convertView of the same type.
        return getItem(position).send_type == Bericht.SendOrReceived.send? 1 : 0;
    }

    @Override
    public int getViewTypeCount()
    {
        return 2;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Since the list recycles by view type, any convertView passed to getViewMe or
        // getViewNormal was inflated from that same layout.
        return getItemViewType(position) == 0? getViewNormal(position, convertView, parent) : getViewMe(position, convertView, parent);
    }

	private View getViewMe(int position, View convertView, ViewGroup parent) {
        if(convertView  == null)
        {
            convertView = mInflater.inflate(R.layout.view_bericht_list_item_me,parent,false);
        }

        TextView txtMessage = (TextView) convertView.findViewById(android.R.id.text1);

        Bericht bericht = mDataList.get(position);

        // A null color gives black; otherwise color holds hex digits without the '#', e.g.
        // "FF0000" becomes "#FF0000". Color.parseColor throws IllegalArgumentException on
        // malformed input.
        if(bericht.color == null)
        {
            txtMessage.setTextColor(Color.parseColor("#000000"));
        }
        else
        {
            txtMessage.setTextColor(Color.parseColor("#" + bericht.color));
        }

        TextView txtName = (TextView) convertView.findViewById(R.id.txtName);

        txtName.setText(bericht.drivername);

        TextView txtDate = (TextView) convertView.findViewById(R.id.txtDate);
        // A missing date clears the old text of a reused row.
        if(bericht.message_date != null)
            txtDate.setText(mDateFormat.format(bericht.message_date) + " | " + mTimeformat.format(bericht.message_date));
        else
            txtDate.setText("");

        txtMessage.setText(bericht.message);

        return convertView;
	}

    /**
     * Binds the same way as getViewMe, but with the layout for messages that were not sent.
     */
    private View getViewNormal(int position, View convertView, ViewGroup parent)
    {
        if(convertView  == null)
        {
            convertView = mInflater.inflate(R.layout.view_bericht_list_item,parent,false);
        }

        TextView txtMessage = (TextView) convertView.findViewById(android.R.id.text1);

        Bericht bericht = mDataList.get(position);

        if(bericht.color == null)
        {
            txtMessage.setTextColor(Color.parseColor("#000000"));
        }
        else
        {
            txtMessage.setTextColor(Color.parseColor("#" + bericht.color));
        }

        TextView txtName = (TextView) convertView.findViewById(R.id.txtName);

        txtName.setText(bericht.drivername);

        TextView txtDate = (TextView) convertView.findViewById(R.id.txtDate);
        if(bericht.message_date != null)
            txtDate.setText(mDateFormat.format(bericht.message_date) + " | " + mTimeformat.format(bericht.message_date));
        else
            txtDate.setText("");

        txtMessage.setText(bericht.message);

        return convertView;
    }

    public List<Bericht> getContent()
    {
        // Returns a copy, so callers can change the result without touching the adapter's list.
        return new ArrayList(mDataList);
    }

    /**
     * Sorts the new list in place, then has three cases: with no current list it adopts the given
     * one, with a different list it copies the contents into the current instance under its lock,
     * and with the same instance only the sort and the notification take place.
     */
    public void setContent(List<Bericht> berichten)
    {
        if(berichten != null)
        {
            Collections.sort(berichten);
            Collections.reverse(berichten);
        }

        if(mDataList == null)
        {
            mDataList = berichten;
        }
        else if(mDataList != berichten)
        {
            synchronized (mDataList)
            {
                if(mDataList.size() > 0)
                    mDataList.clear();

                mDataList.addAll(berichten);
            }
        }

        notifyDataSetChanged();
    }


}
