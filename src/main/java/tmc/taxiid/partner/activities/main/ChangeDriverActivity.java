/*
 * Reassigns a ride, identified by rit_id, to a taxi chosen in an embedded KiesTaxiFragment, or to
 * the logged-in driver's current car when the choice carries no taxi. onAfterInject loads the ride
 * from the DataService cache, and onAfterViews passes its departure location to the picker. Each
 * of the picker's callbacks ends in taxiSelected, which calls RestService.reassignRit and closes
 * the screen on success. The activity also closes on restart when the user is no longer logged in.
 */
package tmc.taxiid.partner.activities.main;

import tmc.taxiid.partner.BaseActivity;
import tmc.taxiid.partner.R;
import tmc.taxiid.partner.activities.nieuwerit.KiesTaxiFragment;
import tmc.taxiid.partner.activities.nieuwerit.KiesTaxiFragment_;
import tmc.taxiid.partner.data.Driver_;
import tmc.taxiid.partner.data.Location;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.data.Rit;
import tmc.taxiid.partner.data.Taxi;
import tmc.taxiid.partner.data.jsonwrappers.RestResult;
import tmc.taxiid.partner.services.DataService;
import tmc.taxiid.partner.services.HttpResponse;
import tmc.taxiid.partner.services.LoginManager;
import tmc.taxiid.partner.services.LoginManager_;
import tmc.taxiid.partner.services.RestService;
import tmc.taxiid.partner.views.Messages;
import tmc.taxiid.partner.views.NavBarView;

public class ChangeDriverActivity extends BaseActivity implements KiesTaxiFragment.KiesTaxiListener,NavBarView.NavBarReceiver {

	LoginManager mLoginManager;

	long rit_id;

	DataService mDataService;
	RestService mRestService;

	Preferences_ mPref;

	Driver_ mDriver;

	private Rit mRit;

	/**
	 * Set by dispatchSelf and dispatchLater before the reassignment; neither flag changes which
	 * ids are sent.
	 */
	public boolean mDispatchSelf = false;
	public boolean mDispatchLater = false;

	NavBarView mNavBar;

	void onAfterInject() {
		// Needs rit_id and mDataService to be set already; mRit is null when the ride is not
		// cached.
		this.mRit = mDataService.getRit(rit_id);
	}

	@Override
	public void autoDispatch() {
		// Automatic dispatch, dispatch later and dispatch self all reassign the ride to the
		// current driver's own car.
		this.taxiSelected(null);
	}

	@Override
	public void dispatchLater() {
		this.mDispatchLater = true;
		this.taxiSelected(null);

	}

	@Override
	public void dispatchSelf() {
		this.mDispatchSelf = true;
		this.taxiSelected(null);

	}

	@Override
	public void taxiSelected(Taxi taxi) {
		getLoaderView().show(this, "taxiselected");
		int driver_id, company_id, car_id;
		// With no taxi, the ids come from the logged-in car and the stored driver data, so all
		// three dispatch options send the same ids.
		if (taxi == null) {
			car_id = mLoginManager.getCurrentCar().id;
			company_id = mDriver.company_id().get();
			driver_id = mDriver.driver_id().get();
		} else {
			driver_id = taxi.driver_id;
			company_id = taxi.company_id;
			car_id = taxi.car_id;
		}
		mRestService.reassignRit(new RestService.RestResultListener<RestResult>() {

			@Override
			public void onRestSuccess(HttpResponse response, RestResult restResult) {
				getLoaderView().hide("taxiselected");
				// Success closes the activity; failure keeps it open, hides the loader and shows
				// the error.
				finish();
			}

			@Override
			public void onRestFailure(HttpResponse response, RestResult restResult, RestService.RestFailure failure) {
				getLoaderView().hide("taxiselected");
				Messages.error(getBaseActivity(), response, restResult, failure);

			}
		}, LoginManager_.getInstance_(this).getToken(), rit_id, driver_id, company_id, car_id);
	}

	private KiesTaxiFragment mKiesTaxiFragment;

	void onAfterViews() {
		// The picker gets the ride's departure city, street and coordinates as its selected
		// location and reports the choice back through this activity's KiesTaxiListener methods.
		mKiesTaxiFragment = KiesTaxiFragment_.builder().build();
		Location loc = new Location();
		loc.city = mRit.dep_city;
		loc.street = mRit.dep_adress;
		loc.latitude = mRit.latitude;
		loc.longitude = mRit.longitude;
		mKiesTaxiFragment.setSelectedLocation(loc);
		mKiesTaxiFragment.setKiesTaxiListener(this);
		// commitAllowingStateLoss lets the add go through even if the activity's state has already
		// been saved.
		this.getSupportFragmentManager().beginTransaction().disallowAddToBackStack()
				.setBreadCrumbTitle(getString("select_a_cab"))
				.add(R.id.fragmentContainer, mKiesTaxiFragment).commitAllowingStateLoss();
	}
	
	@Override
	public NavBarView getNavBarView() {
		return mNavBar;
	}

	@Override
	public void setNavBarTitle(CharSequence title) {
		this.mNavBar.setTitle(title);
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		if(!LoginManager_.getInstance_(this).isLoggedIn())
			finish();
	}
}
