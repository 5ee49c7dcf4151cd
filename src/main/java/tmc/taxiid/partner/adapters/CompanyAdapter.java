/*
 * Lists DriverRestResult entries, showing company_name as the title and the first name and lname
 * as the subtitle. getView reuses rows through a Holder stored as each row's tag.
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

import tmc.taxiid.partner.R;
import tmc.taxiid.partner.data.jsonwrappers.DriverRestResult;

public class CompanyAdapter extends BaseAdapter {

	/**
	 * Kept by reference; changes the caller makes show up only after a notifyDataSetChanged.
	 */
	ArrayList<DriverRestResult> mData;
	LayoutInflater mInflater;
	Context mContext;
	
	public CompanyAdapter(ArrayList<DriverRestResult> resultList, Context context)
	{
		this.mData = resultList;
		this.mContext = context;
		mInflater=  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public DriverRestResult getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder; 

		// New rows get a Holder that tags itself onto the view; recycled rows read it back, which
		// avoids repeated findViewById calls.
		if (convertView == null){
			convertView = mInflater.inflate(R.layout.listitem_company, parent, false);
			holder = new Holder(convertView);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.mTitle.setText(getItem(position).company_name);
		// String concatenation prints a null name part as "null", e.g. name "X" with a null lname
		// shows "X null".
		holder.mSubTitle.setText(getItem(position).name + " " + getItem(position).lname);

		return convertView;
	}



	/**
	 * Caches the row's child views once per inflated row.
	 */
	class Holder
	{
		TextView mTitle;
		TextView mSubTitle;
		ImageView mNext;
		ImageView mIcon;
		
		public Holder(View view) {
			mTitle = (TextView) view.findViewById(R.id.title);
			mSubTitle = (TextView) view.findViewById(R.id.sub_title);
			mNext = (ImageView) view.findViewById(R.id.next_arrow);
			mIcon = (ImageView) view.findViewById(R.id.icon);
			
			view.setTag(this);
		}
	}
}
