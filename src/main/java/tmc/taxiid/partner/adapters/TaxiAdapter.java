/*
 * Lists taxis in rows showing car label, driver, distance, seat count, favourite star and marker
 * colour, and reuses recycled rows. fillViewWithTaxi fills a single row; getView uses it, and so
 * does createViewCopyForTaxi, which builds one extra padded row for a given taxi. When an
 * OnCallClickListener is set, getView tags the phone button and every other direct child of the
 * row with a holder of taxi, row and position. The button then reports onCallClick and the other
 * children report onItemClick. With no listener set, no click handlers are attached.
 */
package tmc.taxiid.partner.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;

import tmc.taxiid.partner.R;
import tmc.taxiid.partner.data.Taxi;

public class TaxiAdapter extends BaseAdapter {

	private Context mContext;
	private final LayoutInflater mInflater;
	private List<Taxi> mDataList;
	private OnCallClickListener mOnCallClickListener;
	
	/**
	 * A single listener receives both phone-button calls and ordinary row taps.
	 */
	public interface OnCallClickListener extends AdapterView.OnItemClickListener {
		public void onCallClick(Taxi taxi, View v);
	}
	
	public TaxiAdapter(Context context, List<Taxi> dataList) {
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

	public void setContent(List<Taxi> dataList) {
		mDataList.clear();
		mDataList.addAll(dataList);
		notifyDataSetChanged();
	}
	
	public void addContent(List<Taxi> dataList) {
		mDataList.addAll(dataList);
		notifyDataSetChanged();
	}
	
	public View createViewCopyForTaxi(Taxi taxi, ViewGroup parent) {
		// 14 dp in pixels; e.g. density 2.0 gives 28 px, added to the layout's own left and right
		// padding. The copy gets no click handlers.
		int padding = (int) (14 * mContext.getResources().getDisplayMetrics().density);
		View view = mInflater.inflate(R.layout.view_taxi_list_item, parent, false);
		view.setPadding(view.getPaddingLeft() + padding, view.getPaddingTop(), view.getPaddingRight() + padding, view.getPaddingBottom());
			
		fillViewWithTaxi(view, taxi);
		return view;
	}

	private void fillViewWithTaxi(View view, Taxi taxi) {
		TextView txtCarId = (TextView) view.findViewById(R.id.txtCarId);

		txtCarId.setText(taxi.display_field_1);

		TextView txtDriverName = (TextView) view
				.findViewById(R.id.txtDriverName);
		
		txtDriverName.setText(taxi.display_field_3);

		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
		otherSymbols.setDecimalSeparator('.');

		DecimalFormat df = new DecimalFormat("#.#", otherSymbols);

		// The distance is rounded to one decimal with a '.' separator, parsed back to a double and
		// printed, so 2.345 shows "2.3 km" and 3.04 shows "3.0 km".
		TextView txtDistance = (TextView) view.findViewById(R.id.txtDistance);

		// 9999 marks an unknown distance
		if (taxi.distance == 9999)
			txtDistance.setText("");
		else
			txtDistance.setText(Double.valueOf(df.format(taxi.distance)) + " km");

		TextView txtPersonCapacity = (TextView) view
				.findViewById(R.id.txtPersonCapacity);
		
		// A capacity of 0 leaves the field blank.
		if (taxi.person_capacity == 0)
			txtPersonCapacity.setText("");
		else
			txtPersonCapacity.setText( (taxi.person_capacity +""));

		ImageView imgTaxi = (ImageView) view.findViewById(R.id.imgTaxi);

		// marker_color holds hex digits without '#', e.g. "FF0000" becomes #FF0000 and tints the
		// car label, the capacity and the taxi icon; when it is null the current colours stay as
		// they are.
		if(taxi.marker_color != null) {
			txtPersonCapacity.setTextColor(Color.parseColor("#" + taxi.marker_color));
			txtCarId.setTextColor(Color.parseColor("#" + taxi.marker_color));
			imgTaxi.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#" + taxi.marker_color), PorterDuff.Mode.SRC_IN));
		}
		
		ImageView imgStar = (ImageView) view.findViewById(R.id.imgStar);
		// The star view is optional in the layout, so a row without one is accepted.
		if(imgStar != null) {
			imgStar.setImageResource(taxi.is_favorite ? R.drawable.ic_star : R.drawable.ic_star_grey);
		}

		// car_id 0 hides the capacity and the taxi icon; INVISIBLE keeps their space in the
		// layout. A recycled row shows them again for a taxi with a car.
		if (taxi.car_id == 0) {
			txtPersonCapacity.setText("0");
			txtPersonCapacity.setVisibility(View.INVISIBLE);
			imgTaxi.setVisibility(View.INVISIBLE);
		} else {
			txtPersonCapacity.setVisibility(View.VISIBLE);
			imgTaxi.setVisibility(View.VISIBLE);
		}

	}

	private View.OnClickListener call_listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (mOnCallClickListener != null) {
				TaxiCallHolder holder = (TaxiCallHolder)v.getTag();
				mOnCallClickListener.onCallClick(holder.taxi, holder.view);
			}
		}
	};
	
	private View.OnClickListener item_listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (mOnCallClickListener != null) {
				TaxiCallHolder holder = (TaxiCallHolder)v.getTag();
				// The item id passed here equals the position, since getItemId returns position.
				mOnCallClickListener.onItemClick(null, v, holder.index, getItemId(holder.index));
			}
		}
	};
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view;

		if (convertView == null) {
			view = mInflater
					.inflate(R.layout.view_taxi_list_item, parent, false);
		} else {
			view = convertView;
		}

		Taxi taxi = mDataList.get(position);

		fillViewWithTaxi(view, taxi);

		// The button and every other direct child share one holder object, so both listeners can
		// read the taxi and position from whichever view was tapped.
		if (mOnCallClickListener != null) {
			View btn = view.findViewById(R.id.phoneButton);
			btn.setTag(new TaxiCallHolder(taxi, view, position));
			btn.setOnClickListener(call_listener);
			
			for(int i=0;i<((ViewGroup)view).getChildCount();i++) {
				View c = ((ViewGroup)view).getChildAt(i);
				if(c.getId() != R.id.phoneButton) {
					c.setOnClickListener(item_listener);
					c.setTag(btn.getTag());
				}
			}

		}

		return view;
	}

	
	/**
	 * Carries what a click needs: the taxi, the row view handed to onCallClick, and the row
	 * position.
	 */
	private class TaxiCallHolder {
		private final Taxi taxi;
		private final View view;
		private final int index;
		public TaxiCallHolder(Taxi taxi, View view, int index) {
			this.taxi = taxi;
			this.view = view;
			this.index = index;
		}
	}
	
	public void setOnCallClickListener(OnCallClickListener listener) {
		mOnCallClickListener = listener;
	}

}
