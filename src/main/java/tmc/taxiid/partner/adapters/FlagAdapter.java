package tmc.taxiid.partner.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import tmc.taxiid.partner.R;

/**
 * Shows each entry as its text plus a drawable whose resource name is the entry lowercased.
 */
public class FlagAdapter extends BaseAdapter {
	
	private String [] mData;
	
	private Context mContext;
	
	private LayoutInflater mInflater;
	
	public FlagAdapter(Context context, String [] data) {
		mData = data;
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return mData.length;
	}

	@Override
	public String getItem(int position) {
		return mData[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_flags, parent, false);
			holder = new Holder(convertView);
		} else {
			holder = (Holder)convertView.getTag();
		}
		
		// A resource id of 0 means no drawable has that name, so no image is loaded, the reused
		// row's image is cleared and a log line is written.
		if(getResId(getItem(position), "drawable")!=0)
			Picasso.with(mContext).load(getResId(getItem(position), "drawable"))
					.into(holder.imageView);
		else {
			Picasso.with(mContext).cancelRequest(holder.imageView);
			holder.imageView.setImageDrawable(null);
			Log.e("KUT", "getView: " + getItem(position));
		}
		
		holder.textView.setText(getItem(position));
				
		return convertView;
	}
	
	private class Holder {
		TextView textView;
		ImageView imageView;
		
		Holder(View view) {
			textView = (TextView) view.findViewById(R.id.country_name);
			imageView = (ImageView) view.findViewById(R.id.flag);
			
			// The tag holds this holder, so a recycled row can get it back without new view
			// lookups.
			view.setTag(this);
		}
	}
	
	/**
	 * Returns the id of a resource of type resType in this app's package, or 0 when none matches;
	 * a null name is passed on unchanged.
	 */
	public int getResId(String variableName, String resType) {
		try {
			variableName = variableName != null ? variableName.toLowerCase() : variableName;
			// "do" is a reserved word and cannot be used as a resource name
			variableName = "do".equals(variableName) ? "doh" : variableName;
			return mContext.getResources().getIdentifier(variableName, resType, mContext.getPackageName());
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

}
