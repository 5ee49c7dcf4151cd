/*
 * Shows polled taxis as a list for choosing a cab. onAfterViews, run once the views are bound,
 * builds the TaxiAdapter over mDataList and wires the list, footer and empty view. Poll results
 * replace mDataList and refresh the adapter when it exists. Tapping a row passes that taxi to the
 * KiesTaxiListener, and the adapter's call button opens a confirmation dialog that calls the
 * taxi's telefoon number.
 */
package tmc.taxiid.partner.activities.nieuwerit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tmc.taxiid.partner.BaseActivity;
import tmc.taxiid.partner.BaseFragment;
import tmc.taxiid.partner.adapters.TaxiAdapter;
import tmc.taxiid.partner.data.Filter;
import tmc.taxiid.partner.data.Taxi;
import tmc.taxiid.partner.services.PollService;

public class TaxiLijstFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, TaxiAdapter.OnCallClickListener,
        PollService.OnTaxiMarkerPollListener {

    public TextView emptyView;

    public ListView mListView;

    public TaxiAdapter mAdapter;

    /**
     * Keeps the latest poll, so results arriving before the adapter exists are shown once
     * onAfterViews builds it.
     */
    private List<Taxi> mDataList = new ArrayList<Taxi>();
    private KiesTaxiFragment.KiesTaxiListener mKiesTaxiListener;

    public void onAfterViews() {
        // A poll can store null here; an empty list replaces it so the adapter gets a list.
        if (mDataList == null) {
            mDataList = new ArrayList<Taxi>();
        }
        mAdapter = new TaxiAdapter(getBaseActivity(), mDataList);
        mAdapter.setOnCallClickListener(this);
        emptyView.setText(getString("geen_teamview_leden"));
        // The footer is added before setAdapter because ListView on older platforms accepts
        // footers only before an adapter is set.
        mListView.addFooterView(new View(getBaseActivity()), null, true);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setEmptyView(emptyView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (mKiesTaxiListener != null) {
            mKiesTaxiListener
                    .taxiSelected((Taxi) mAdapter.getItem(position));
        }
    }

    @Override
    public void onTaxiMarkerPoll(List<Taxi> markerList, Filter filter) {
        // Stores the given list itself; the adapter's content is replaced only once onAfterViews
        // has created it.
        this.mDataList = markerList;
        if (mAdapter != null) {
            mAdapter.setContent(mDataList);
        }
    }

    @Override
    public RectF getBoundingBox(RectF out) {
        // An emptied rect means this list covers no map area; a null rect passes through.
        if (out != null) {
            out.setEmpty();
        }
        return out;
    }

    public KiesTaxiFragment.KiesTaxiListener getKiesTaxListener() {
        return mKiesTaxiListener;
    }

    public void setKiesTaxiListener(KiesTaxiFragment.KiesTaxiListener kiesTaxiListener) {
        this.mKiesTaxiListener = kiesTaxiListener;
    }

    @Override
    public void onCallClick(final Taxi taxi, View callButton) {
        // Captured as final for use inside the dialog's click handler.
        final BaseActivity activity = getBaseActivity();
        View view = mAdapter.createViewCopyForTaxi(taxi, null);
        new AlertDialog.Builder(getBaseActivity())
                .setTitle(getString("popup_call_driver_text"))
                .setView(view)
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // ACTION_CALL places the call directly and needs the CALL_PHONE
                                // permission; the dialog's yes button is the only confirmation.
                                Intent callIntent = new Intent(Intent.ACTION_CALL);
                                callIntent.setData(Uri.parse("tel:"
                                        + taxi.telefoon));
                                activity.startActivity(callIntent);

                            }
                        }).show();
    }
}
