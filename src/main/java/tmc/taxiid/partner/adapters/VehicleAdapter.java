/*
 * Lists cars by licence plate, reusing recycled rows through a holder that is stored in each row's
 * tag.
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
import tmc.taxiid.partner.data.Car;

public class VehicleAdapter extends BaseAdapter {

	ArrayList<Car> mData;
	Context mContext;
	LayoutInflater mInflater;

	public VehicleAdapter(ArrayList<Car> mData, Context mContext) {
		super();
		this.mData = mData;
		this.mContext = mContext;
		
		mInflater =  (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	}

	@Override
	public int getCount() {
		// A null list counts as empty; getItem has no null check, but with a count of 0 the list
		// view never asks for an item.
		return mData==null?0:mData.size();
	}

	@Override
	public Car getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View convert, ViewGroup parent) {
		Holder holder;
		// A new row gets a fresh holder, which tags itself onto the row; a recycled row reads its
		// holder back from that tag.
		if (convert == null) {
			convert = mInflater.inflate(R.layout.listitem_vehicle, parent,
					false);
			holder = new Holder(convert);
		} else {
			holder = (Holder) convert.getTag();
		}

		holder.mTitle.setText(getItem(pos).licensePlate);

		
		return convert;
	}

	 /**
	  * Looks up the row's child views once, so rebinding a recycled row skips findViewById.
	  */
	 class Holder {
		TextView mTitle;
		ImageView mIcon, mNext;

		public Holder(View v) {
			mTitle = (TextView) v.findViewById(R.id.title);
			mIcon = (ImageView) v.findViewById(R.id.icon);
			mNext = (ImageView) v.findViewById(R.id.next_arrow);
			v.setTag(this);
		}
	}
}
