/*
 * Shows the driver's team-view messages in a pull-to-refresh list and lets the driver post new
 * ones. Once the views are bound, onAfterViews fills the list from the DataService cache, sets the
 * labels and starts a fetch. That fetch reports back through this class's DataListener callbacks,
 * which reload the list with getData and stop the refresh spinner. sendMessage adds the new
 * message to the list at once, posts it, and then refetches on success or reloads the cache on
 * failure. Tapping a message either opens its url or sends its action to the server.
 */
package tmc.taxiid.partner.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;
import java.util.List;

import tmc.taxiid.partner.BaseActivity;
import tmc.taxiid.partner.adapters.BerichtenAdapter;
import tmc.taxiid.partner.data.Bericht;
import tmc.taxiid.partner.data.DataListener;
import tmc.taxiid.partner.data.Driver_;
import tmc.taxiid.partner.data.jsonwrappers.RestResult;
import tmc.taxiid.partner.events.DialogClosedEvent;
import tmc.taxiid.partner.services.DataService;
import tmc.taxiid.partner.services.HttpResponse;
import tmc.taxiid.partner.services.LoginManager;
import tmc.taxiid.partner.services.LoginManager_;
import tmc.taxiid.partner.services.RestService;

/**
 * The view and service fields are not assigned here; they must be set before onAfterViews runs,
 * because every method below uses them without null checks.
 */
public class BerichtenActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,AdapterView.OnItemClickListener, DataListener {
    protected SwipeRefreshLayout mListViewSwipe;

    protected ListView mListView;

    /**
     * Created on the first getData call and reused afterwards, so later loads only swap its
     * content.
     */
    public BerichtenAdapter mAdapter;


    EditText inputText;

    TextView txtNoMessages;

    Button btnSend;

    TextView typeBericht;

    TextView textHistorie;


    DataService mDataService;

    Driver_ mDriver;

    RestService mRestService;

    LoginManager mLoginManager;


    /**
     * getData runs before the fetch so cached messages show at once instead of an empty screen
     * while the network call is pending.
     */
    public void onAfterViews() {
        getData();
        txtNoMessages.setText(getString("no_messages"));
        typeBericht.setText(getString("teamview_message_intro"));
        btnSend.setText(getString("teamview_message_send"));
        textHistorie.setText(getString("teamview_message_history_title"));
        // Passes this activity as the listener, so the result arrives in onDataUpdateSuccess or
        // onDataUpdateFailure below.
        mDataService.fetchTeamviewMessages(this);
        mListViewSwipe.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
    }



    /**
     * Loads the DataService's cached messages into the adapter and switches between the list and
     * the empty-state text according to how many rows the adapter holds.
     */
    public void getData(){

            List<Bericht> listToLoad = mDataService.getTeamviewMessages();

            if (mAdapter == null) {
                mAdapter = new BerichtenAdapter(this, listToLoad);
                mListView.setAdapter(mAdapter);
            }

            // Runs on both paths, so an existing adapter also gets the latest cached list.
            mAdapter.setContent(listToLoad);


        // With zero rows the list is hidden and the no-messages text is shown instead.
        if (mAdapter.getCount() > 0) {
            mListView.setVisibility(View.VISIBLE);
            txtNoMessages.setVisibility(View.GONE);
        } else {
            mListView.setVisibility(View.GONE);
            txtNoMessages.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refetches the messages whenever a DialogClosedEvent arrives.
     */
    public void onEventMainThread(DialogClosedEvent event) {
        onRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume refetches, including the first one after creation, so on launch both
        // onAfterViews and onResume start a fetch.
        onRefresh();
    }

    @Override
    protected void onRestart() {
        // Close the activity when the user is no longer logged in
        super.onRestart();
        LoginManager loginManager = LoginManager_.getInstance_(BerichtenActivity.this);
        if (!loginManager.isLoggedIn()) {
            this.finish();
        }
    }

    public void sendMessage(){

        // The button stays disabled until the post finishes; every branch below enables it again.
        btnSend.setEnabled(false);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
        String messageText = inputText.getText().toString();
        // Empty input posts nothing and enables the button again straight away.
        if (messageText != null && messageText.length() != 0) {
            inputText.setText("");
            final Bericht nieuwBericht = new Bericht();
            nieuwBericht.message_date = new Date();
            nieuwBericht.message = messageText;
            nieuwBericht.send_type = Bericht.SendOrReceived.send;
            nieuwBericht.driver_tv_message_id = 0;
            // Joins the stored first and last name with one space, so name "A" and lname "B" give
            // "A B".
            nieuwBericht.drivername = mDriver.name().get() + " " + mDriver.lname().get();
            mListView.setSelection(0);
            // The message is added to the adapter's current list and set back, so it shows before
            // the server confirms it; the list is made visible because it now has at least one
            // row.
            List<Bericht> listToLoad = mAdapter.getContent();
            listToLoad.add(nieuwBericht);
            mAdapter.setContent(listToLoad);
            mListView.setVisibility(View.VISIBLE);
            txtNoMessages.setVisibility(View.GONE);

            // Success refetches with this activity as the listener, which reloads the list through
            // onDataUpdateSuccess. Failure reloads the cache directly and shows an error toast.
            mDataService.postMessage(new DataListener() {
                @Override
                public void onDataUpdateSuccess(Class<?> dataClass) {
                    mDataService.fetchTeamviewMessages(BerichtenActivity.this);
                    btnSend.setEnabled(true);
                }

                @Override
                public void onDataUpdateFailure(Class<?> dataClass, HttpResponse res, RestResult result, RestService.RestFailure failure) {
                    getData();
                    btnSend.setEnabled(true);
                    Toast.makeText(BerichtenActivity.this, BerichtenActivity.this.getString("teamview_message_popup_error_text"), Toast.LENGTH_LONG).show();
                }
            }, messageText);

        } else {
            btnSend.setEnabled(true);
        }
    }


    /**
     * Reached after any fetch started with this activity as the listener: refresh, resume, dialog
     * close or a successful post.
     */
    @Override
    public void onDataUpdateSuccess(Class<?> dataClass) {
        getData();
        refreshComplete();
    }

    @Override
    public void onDataUpdateFailure(Class<?> dataClass, HttpResponse res, RestResult result, RestService.RestFailure failure) {
        // The list is left as it was; refreshComplete still runs so the spinner stops.
        Toast.makeText(this, getString("error_message_onbekend"), Toast.LENGTH_SHORT).show();
        refreshComplete();
    }

    @Override
    public void onRefresh() {
        mDataService.fetchTeamviewMessages(this);
    }

    /**
     * Stops the swipe spinner and redraws the rows.
     */
    void refreshComplete() {
        mListViewSwipe.setRefreshing(false);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // A position of -1 is ignored; any other position is looked up in the adapter.
        if(position == -1){}
        else{

            Bericht aBericht = mAdapter.getItem(position);

            if(aBericht != null) {


                // An action of "url" with a non-empty var_1 opens var_1 with ACTION_VIEW. Any
                // other action with a non-null var_1, even an empty one, is sent to callAction
                // with the login token, and the reply is ignored.
                if (aBericht.action != null && aBericht.var_1 != null && aBericht.action.equals("url") && aBericht.var_1.length() > 0) {
                    Intent weblink = new Intent(Intent.ACTION_VIEW, Uri.parse(aBericht.var_1));
                    startActivity(weblink);
                } else if (aBericht.action != null && aBericht.var_1 != null) {

                    mRestService.callAction(new RestService.RestResultListener<RestResult>() {
                        @Override
                        public void onRestSuccess(HttpResponse res, RestResult result) {
                            // do nothing
                        }

                        @Override
                        public void onRestFailure(HttpResponse res, RestResult error, RestService.RestFailure failure) {
                        }
                    }, aBericht.action, aBericht.var_1, mLoginManager.getToken());
                }

            }

        }


    }
}
