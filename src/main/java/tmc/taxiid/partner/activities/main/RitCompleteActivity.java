/*
 * Lets the driver finish a rit by hand. loadData fetches completion info for rit_id and fills the
 * summary and amount fields. afterViews sets the labels and the currency sign. completeRit sends
 * the entered amount; on success it marks the rit completed locally, posts a sticky
 * RitstatusUpdateEvent and closes. Views and services are assigned by RitCompleteActivity_ before
 * these run, and hasInitialLoad lets afterViews skip the loader when loadData has already ended.
 */
package tmc.taxiid.partner.activities.main;

import android.text.Html;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import tmc.taxiid.partner.BaseActivity;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.data.Rit;
import tmc.taxiid.partner.data.jsonwrappers.PaymentRestResult;
import tmc.taxiid.partner.data.jsonwrappers.RestResult;
import tmc.taxiid.partner.events.RitstatusUpdateEvent;
import tmc.taxiid.partner.services.DataService;
import tmc.taxiid.partner.services.HttpResponse;
import tmc.taxiid.partner.services.LoginManager;
import tmc.taxiid.partner.services.RestService;
import tmc.taxiid.partner.views.RideItemView;

/**
 * Manual rit completion.
 * 
 */
public class RitCompleteActivity extends BaseActivity  {
	/**
	 * Rit id; 0 means not yet set, in which case it is read from the launching intent's rit_id
	 * extra.
	 */
	long rit_id;

    TextView txt_start_value, txt_eind_value, txt_afstand_value, txt_duur_value, txt_betaalwijze_value, txt_berekening_value, txt_header,
    txt_start_label, txt_eind_label, txt_afstand_label, txt_duur_label, txt_betaalwijze_label, txt_berekening_label, txt_bedrag_label;
    
    EditText txt_bedrag_value1, txt_bedrag_value2;
	
	RideItemView mRideItemView;

    TextView valuta;
	
	Preferences_ mPref;
	DataService mDataService;
	RestService mRestService;
	LoginManager mLoginManager;
	
	Button btnOk;
	
	Rit mRit;
	
	/**
	 * Amount as sent to the server: the two fields joined with a comma, so 12 and 50 give 12,50.
	 */
	String mAmount;
	/**
	 * Set when the completion-info request ends, either way, so afterViews does not show the
	 * loader for a load that already finished.
	 */
	private boolean hasInitialLoad;
	
	void afterInject() {
		if (rit_id == 0)
			rit_id = getIntent().getLongExtra("rit_id", 0);
		loadData();        
	}

	void loadData () {
		if (rit_id == 0)
			rit_id = getIntent().getLongExtra("rit_id", 0);
		getLoaderView().show(this, "completion_info");
		mRestService.getCompletionInfo(new RestService.RestResultListener<PaymentRestResult>() {
			@Override
			public void onRestSuccess(HttpResponse httpResponse, PaymentRestResult result) {
				hasInitialLoad = true;
				DataService.lastGetReserveringen = 0;
				getLoaderView().hide("completion_info");
				PaymentRestResult.RitWrapper wrapper = result.getData(); 
				
				txt_afstand_value.setText(wrapper.distance);
				txt_start_value.setText(wrapper.getSimpleStartText());
				txt_eind_value.setText(wrapper.getSimpleDestText());
				txt_duur_value.setText(wrapper.rittime + " " + getString("scherm_summary_min"));
				// This second write replaces the bare distance set above, so the field ends up
				// with the km suffix.
				txt_afstand_value.setText(wrapper.distance + "  " + getString("scherm_summary_km"));			
				// Text keys are built from the server value, so payment_method X looks up
				// scherm_ritten_payment_method_X.
				txt_betaalwijze_value.setText(getString("scherm_ritten_payment_method_" + wrapper.payment_method));
				txt_berekening_value.setText(getString("scherm_ritten_calculation_method_" + wrapper.calc_method));
				
				// output makes the amount read-only, while the three input variants make it
				// editable. Any other value leaves the fields as they were.
				switch (wrapper.show_amount) {
				case input: 
					txt_bedrag_value1.setEnabled(true);
					txt_bedrag_value2.setEnabled(true);
					break;
				case output: 
					txt_bedrag_value1.setEnabled(false);
					txt_bedrag_value2.setEnabled(false);
					break;
				case input_no_coupon_mandatory:
					txt_bedrag_value1.setEnabled(true);
					txt_bedrag_value2.setEnabled(true);
					break;
				case input_no_coupon:
					txt_bedrag_value1.setEnabled(true);
					txt_bedrag_value2.setEnabled(true);
					break;
				default: break;

				}
				try {
					String amount = wrapper.amount;
					String[] parts = amount.split(",");
					// The fields are filled unless both parts are zero. For example, 12,50 shows
					// 12 and 50, while 0,00 or 00,0 clears both fields and shows the hints 0 and
					// 00.
					if (!("0".equals(parts[0]) || "00".equals(parts[0])) || 
							!("00".equals(parts[1]) || "0".equals(parts[1]))) {
						txt_bedrag_value1.setText(parts[0]);
						txt_bedrag_value2.setText(parts[1]);						
					} else {
						txt_bedrag_value1.setHint("0");
						txt_bedrag_value2.setHint("00");
						txt_bedrag_value1.setText("");
						txt_bedrag_value2.setText("");
					}					
				} catch (Exception e) {
					// An amount without a comma fails on parts[1]; the exception is logged to
					// Crashlytics, and the first field may already hold parts[0].
					Crashlytics.logException(e);
				}
			}

			@Override
			public void onRestFailure(HttpResponse httpResponse, PaymentRestResult result, RestService.RestFailure restFailure) {
				// Failure also sets hasInitialLoad so afterViews does not show the loader again;
				// the summary fields stay unfilled.
				hasInitialLoad = true;
				getLoaderView().hide("completion_info");
			}
		}, mLoginManager.getToken(), rit_id);
	}

    void afterViews() {
    	
    	// Shows the same completion_info loader as loadData, but only while that load has not
    	// ended.
    	if (!hasInitialLoad) {
    		getLoaderView().show(this, "completion_info");
    	}
    	
    	// Stored sign may be URL-encoded HTML; default "&euro;" decodes to the euro sign.
    	String vs = mPref.appSettingsCurrencySign().getOr("&euro;");
		 try {
			 vs = URLDecoder.decode(vs, "UTF-8");
			 vs = Html.fromHtml(vs).toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		 valuta.setText(vs);
			
		
		// Label texts come from keys via getString; every label except start and end gets a
		// trailing colon.
		txt_afstand_label.setText(getString("summary_distance") + ":");
		txt_duur_label.setText(getString("summary_duration") + ":");
		txt_betaalwijze_label.setText(getString("summary_payment") + ":");
		txt_berekening_label.setText(getString("summary_calculation") + ":");
		txt_bedrag_label.setText(getString("summary_amount") + ":");
		txt_header.setText(getString("scherm_summary_title") + ":");
		txt_start_label.setText(getString("summary_start"));
		txt_eind_label.setText(getString("summary_end"));

    }
    
	void completeRit() {
    	// The completerit loader is shown only while mRit is null.
    	if (mRit == null) {
    		getLoaderView().show(this, "completerit");
    	}
    	mAmount = txt_bedrag_value1.getText().toString()+","+txt_bedrag_value2.getText().toString();
		mRestService.ritCompleted(new RestService.RestResultListener<RestResult>() {
			@Override
			public void onRestSuccess(HttpResponse httpResponse, RestResult result) {
				DataService.lastGetReserveringen = 0;
				getLoaderView().hide("completerit");
				// The local rit is read before its status is changed, then saved again with new
				// filters: 3 and 2 off, 1 on.
				Rit r = mDataService.getRit(rit_id);
				mDataService.updateRitStatus(rit_id, Rit.Status.completed);
				
				r.setFilter(3, false);
				r.setFilter(2, false);
				r.setFilter(1, true);
				mDataService.updateRitFilters(r);
				
				// Posted sticky, so a subscriber that registers after this activity has finished
				// still receives the event.
				EventBus.getDefault().postSticky(new RitstatusUpdateEvent(RitCompleteActivity.class, false, rit_id));				
				
				finish();
			}
			@Override
			public void onRestFailure(HttpResponse httpResponse, RestResult result, RestService.RestFailure restFailure) {
				getLoaderView().hide("completerit");
				// On failure the activity stays open, so the driver can press OK again.
				Toast.makeText(RitCompleteActivity.this, "Error bij het afronden van rit. Probeer het later nog eens.", Toast.LENGTH_SHORT).show();
			}
		}, mLoginManager.getToken(), rit_id, mAmount);
	}
}
