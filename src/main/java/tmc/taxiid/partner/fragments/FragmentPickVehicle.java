/*
 * Lists the cars held by the host activity's LoginManager and completes login when one is tapped.
 * The tap sets the chosen car and AVAILABLE mode, then finishes the activity with RESULT_OK. The
 * adapter is built off the main thread in onActivityCreated and attached through a post to the
 * list view.
 */
package tmc.taxiid.partner.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;

import tmc.taxiid.partner.BaseFragment;
import tmc.taxiid.partner.R;
import tmc.taxiid.partner.activities.NewLoginActivity;
import tmc.taxiid.partner.adapters.VehicleAdapter;
import tmc.taxiid.partner.services.LoginManager;

public class FragmentPickVehicle extends BaseFragment {

	ViewGroup mRootView;
	TextView mInfoTitle;
	TextView mInfo;
	ListView mList;
	TextView mLoginInfoTitle;
	TextView mLoginInfo;
	private LoginManager mLoginManager;
	private VehicleAdapter mAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_pick_vehicle, container, false);
		mInfoTitle = (TextView)mRootView.findViewById(R.id.title);
		mInfo = (TextView)mRootView.findViewById(R.id.sub_title);
		mList = (ListView)mRootView.findViewById(R.id.vehicle_list);
		mLoginInfoTitle = (TextView)mRootView.findViewById(R.id.login_info_title);
		mLoginInfo = (TextView)mRootView.findViewById(R.id.login_info);
		
		
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The car and mode are set on the LoginManager before finish, so whoever receives
				// RESULT_OK already sees the selection.
				mLoginManager.setCurrentCar(mAdapter.getItem(position));
				mLoginManager.setMode(LoginManager.Mode.AVAILABLE);
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
				
			}
			
		});
		
		// Covers a recreated view once the background load has already produced an adapter.
		if(mAdapter != null) {
			mList.setAdapter(mAdapter);
		}
		
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Nothing is loaded when the activity is already finishing, so the list stays empty and
		// the titles keep their layout text.
		if(getActivity() != null && !getActivity().isFinishing()) {
			mLoginManager = ((NewLoginActivity)getActivity()).getLoginManager();
			// The adapter is built inside the runnable handed to BackgroundExecutor.execute and set on the
			// main thread; the mList check covers the view being gone when the runnable runs.
			BackgroundExecutor.execute(new Runnable() {

				@Override
				public void run() {
					
					// A raw cast passes the car collection to the adapter, so getCars must return
					// an ArrayList at runtime.
					mAdapter = new VehicleAdapter((ArrayList) mLoginManager.getCars(), getActivity());
					
					if(mList != null) {
						mList.post(new Runnable() {
							@Override
							public void run() {
								mList.setAdapter(mAdapter);
								// Refreshes the list after the adapter is attached on the main
								// thread.
								mAdapter.notifyDataSetChanged();
							}
						});
					}
					
				}
			});
			
			// The titles are set right away on the main thread, while the car list may still be
			// loading.
			mInfoTitle.setText(getString("pick_vehicle_info_title"));
			mInfo.setText(getString("pick_vehicle_info"));
		}
		
	}
	

	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
