/*
 * Supplies Google Places autocomplete predictions to a filterable list widget. getFilter returns a
 * Filter whose performFiltering runs on a worker thread and calls getAutoComplete, which blocks
 * for up to 60 seconds on GeoDataApi. publishResults then runs on the UI thread, copies the
 * predictions into mData and notifies observers. getView shows the full text of each prediction in
 * rows that are recycled through a Holder tag. mData is shared by both threads, and each access
 * synchronizes on the list itself.
 */
package tmc.taxiid.partner.adapters;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

import tmc.taxiid.partner.R;

public class AutoCompleteAdapter extends BaseAdapter implements Filterable {

    private Context mContext;
    private GoogleApiClient mGoogleClient;
    private LayoutInflater mInflater;
    /**
     * Stays null until the first non-empty result; getCount and getItem treat null as an empty
     * list.
     */
    private ArrayList<Object> mData;
    private LatLngBounds mBounds;
    private AutocompleteFilter mFilter;

    public AutoCompleteAdapter(Context context, GoogleApiClient googleClient, AutocompleteFilter filter, LatLngBounds bounds) {
        this.mContext = context;
        this.mGoogleClient = googleClient;
        this.mFilter = filter;
        this.mBounds = bounds;
        mInflater = (LayoutInflater) this.mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        if (mData == null) {
            return 0;
        }
        // Locks the list object; after its creation in publishResults the same instance is only
        // cleared and refilled, so every reader locks the same monitor.
        synchronized (mData) {
            return mData.size();
        }
    }

    /**
     * No bounds check: position must lie below getCount, or ArrayList throws.
     */
    public Object getItem(int position) {
        if (mData != null) {
            synchronized (mData) {
                return mData.get(position);
            }
        } else
            return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder;

        // The Holder constructor stores itself as the row's tag, so recycled rows reuse the
        // TextView lookup.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.autocomplete_list_item, parent, false);
            holder = new Holder(convertView);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Assumes every item is a prediction of type AutocompletePrediction, which is all that performFiltering puts
        // into the list.
        final AutocompletePrediction place = (AutocompletePrediction) getItem(position);

        // A no-op CharacterStyle is required by getFullText to mark the matched parts; toString
        // drops any spans in any case, so plain text is shown.
        holder.textView.setText(place.getFullText(new CharacterStyle() {
            @Override
            public void updateDrawState(TextPaint tp) {
                //    use the default
            }
        }).toString());

        return convertView;
    }

    public Filter getFilter() {
        Filter filter = new Filter() {
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint gives empty results with count 0, which publishResults turns
                // into notifyDataSetInvalidated.
                if (constraint != null) {


                    ArrayList<AutocompletePrediction> places = getAutoComplete(constraint);

                    ArrayList<Object> results = new ArrayList<Object>();
                    // getAutoComplete returns null when the client is disconnected or the query
                    // fails; count then stays 0.
                    if (places != null) {
                        results.addAll(places);

                        filterResults.values = results;
                        filterResults.count = results.size();
                    }
                }
                return filterResults;
            }

            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Zero or missing results leave mData unchanged and call notifyDataSetInvalidated
                // instead of notifyDataSetChanged.
                if (results != null && results.count > 0) {

                    if (mData != null) {
                        synchronized (mData) {
                            mData.clear();
                            mData.addAll((Collection) results.values);
                        }
                    } else {
                        mData = new ArrayList<Object>();
                        synchronized (mData) {
                            mData.addAll((Collection) results.values);

                        }
                    }
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            // Gives the text placed in the input field when a prediction is chosen; passing null
            // to getFullText applies no styling to the matched parts.
            public CharSequence convertResultToString(Object resultValue) {
                return resultValue instanceof AutocompletePrediction ? ((AutocompletePrediction) resultValue).getFullText(null) : super.convertResultToString(resultValue);
            }
        };

        return filter;
    }

    /**
     * Blocks the calling thread, so it must run off the UI thread, as performFiltering does. It
     * returns null when the client is not connected or the query status is not a success.
     */
    private ArrayList<AutocompletePrediction> getAutoComplete(CharSequence constraint) {
        if (mGoogleClient.isConnected()) {

            Log.i("GOOGLEAPICLIENT", "starting autocompleet query for: " + constraint);
            AutocompletePredictionBuffer autocompletePredictions =
                    Places.GeoDataApi
                            .getAutocompletePredictions(mGoogleClient, constraint.toString(),
                                    mBounds, mFilter)
                            .await(60L, TimeUnit.SECONDS);
            final Status status = autocompletePredictions.getStatus();

            if (!status.isSuccess()) {
                Toast.makeText(mContext, "Error contacting API: " + status.toString(),
                        Toast.LENGTH_SHORT).show();
                // The prediction buffer holds resources that are not released on their own, so it
                // is released before returning on failure.
                autocompletePredictions.release();
                return null;
            }

            Log.i("GOOGLEAPICLIENT", "Query completed. received: " + autocompletePredictions.getCount() + " predictions.");
            // freezeAndClose copies every prediction into a frozen list and closes the buffer, so
            // the returned items stay usable after the buffer is gone.
            return com.google.android.gms.common.data.DataBufferUtils.freezeAndClose(autocompletePredictions);
        } else {


            Log.e("GOOGLEAPICLIENT", "Google api client is not connected");
        }
        return null;
    }

    class Holder {
        TextView textView;

        public Holder(View view) {
            textView = (TextView) view.findViewById(R.id.text1);
            view.setTag(this);
        }
    }
}
