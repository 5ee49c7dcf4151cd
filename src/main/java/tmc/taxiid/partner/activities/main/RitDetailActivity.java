/*
 * Shows one rit from the local DataService in a RideItemView in detail mode. afterInject resolves
 * rit_id and loadData reads the rit. setData fills the view and hides the ritdetail loader, which
 * afterViews shows while mRit is still null.
 */
package tmc.taxiid.partner.activities.main;

import android.view.View;

import tmc.taxiid.partner.BaseActivity;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.data.Rit;
import tmc.taxiid.partner.services.DataService;
import tmc.taxiid.partner.services.LoginManager;
import tmc.taxiid.partner.services.LoginManager_;
import tmc.taxiid.partner.views.RideItemView;

/**
 * Get het detail van de rit voor een partner
 * 
 */
public class RitDetailActivity extends BaseActivity implements View.OnClickListener {
	@Override
	public void onClick(View v) {

	}


	long rit_id;

	RideItemView mRideItemView;
	
	Preferences_ mPref;
	DataService mDataService;

	Rit mRit;
	LoginManager mLoginManager;
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back to the activity after a logout closes it.
		if (!LoginManager_.getInstance_(RitDetailActivity.this).isLoggedIn()) {
			finish();
		}
	}
	
	void afterInject() {
		if (rit_id == 0)
			rit_id = getIntent().getLongExtra("rit_id", 0);
		loadData();
	}

	void loadData () {
		mRit = mDataService.getRit(rit_id);
		setData(mRit);
	}

	void afterViews() {
		if (mRit == null) {
			getLoaderView().show(this, "ritdetail");
		}
	}
	
	void setData (Rit rit) {
		// Reads mRit, which loadData sets just before calling this.
		mRideItemView.setData(mRit);
		mRideItemView.setMode(RideItemView.MODE_DETAIL);
		getLoaderView().hide("ritdetail");
	}
}
