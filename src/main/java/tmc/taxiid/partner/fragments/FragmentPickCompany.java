/*
 * Lists the companies passed in the "availableTokens" argument. A tap stores the chosen entry's
 * token in preferences and moves the login flow on to vehicle selection. The adapter is created in
 * onActivityCreated, and it can be attached in either lifecycle method, whichever finds both the
 * list and the adapter present.
 */
package tmc.taxiid.partner.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import tmc.taxiid.partner.BaseFragment;
import tmc.taxiid.partner.R;
import tmc.taxiid.partner.activities.NewLoginActivity;
import tmc.taxiid.partner.adapters.CompanyAdapter;
import tmc.taxiid.partner.data.jsonwrappers.DriverRestResult;

public class FragmentPickCompany extends BaseFragment {

	ViewGroup mRootView;
	TextView mInfoTitle;
	TextView mInfo;
	ListView mCompanies;
	/**
	 * Entries from the "availableTokens" argument; each entry's token field is what a tap stores.
	 */
	ArrayList<DriverRestResult> mTokens;

	private CompanyAdapter mAdapter;
	private SharedPreferences mPref;
	TextView mLoginInfoTitle;
	TextView mLoginInfo;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_select_company, container, false);
		mInfoTitle = (TextView)mRootView.findViewById(R.id.title);
		mInfo = (TextView)mRootView.findViewById(R.id.sub_title);
		mCompanies = (ListView)mRootView.findViewById(R.id.company_list);
		mLoginInfoTitle = (TextView)mRootView.findViewById(R.id.login_info_title);
		mLoginInfo = (TextView)mRootView.findViewById(R.id.login_info);
		
		// When the view is recreated, for example on returning from the back stack, onCreateView
		// runs with the adapter already built and reattaches it here.
		if(mCompanies.getAdapter() == null && mAdapter != null) {
			mCompanies.setAdapter(mAdapter);
		}
		
		
		mCompanies.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// commit writes the token synchronously, so it is in preferences before toVehicle
				// moves the flow on.
				mPref.edit().putString("token" , mAdapter.getItem(position).token).commit();
				((NewLoginActivity)getActivity()).toVehicle();
				
			}
		});
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
		// Without the argument, neither mPref nor the adapter is set and the list stays empty.
		if(getArguments() != null && getArguments().getSerializable("availableTokens") != null) {
			mPref = ((NewLoginActivity)getActivity()).getPreferences();

			// Unchecked cast, so the argument must hold an ArrayList of DriverRestResult.
			mTokens = (ArrayList<DriverRestResult>)getArguments().getSerializable("availableTokens");
			mAdapter = new CompanyAdapter(mTokens, getActivity());

			// On first creation the view already exists here, so this is where the adapter is
			// first attached.
			if(mCompanies != null && mCompanies.getAdapter() == null) {
				mCompanies.setAdapter(mAdapter);
			}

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
