/*
 * Supplies filter tabs by position: getCount and getItem read the list given at construction, and
 * getView builds a brand-new tab labelled with that filter's title on every call, with no view
 * reuse.
 */
package tmc.taxiid.partner.adapters;

import android.view.View;

import java.util.List;

import tmc.taxiid.partner.BaseActivity;
import tmc.taxiid.partner.data.Filter;
import tmc.taxiid.partner.views.FilterTab;
import tmc.taxiid.partner.views.FilterTab_;

public class FilterAdapter {

	private BaseActivity mContext;
	protected List<Filter> mFilters;

	public FilterAdapter(BaseActivity context, List<Filter> filters) {
		mContext = context;
		mFilters = filters;
	}

	public View getView(int position) {

		FilterTab v = FilterTab_.build(mContext);
		v.setText(mFilters.get(position).getTitle(mContext));
		return v;
	}

	public int getCount() {
		return mFilters.size();
	}

	public Filter getItem(int position) {
		return mFilters.get(position);
	}

}
