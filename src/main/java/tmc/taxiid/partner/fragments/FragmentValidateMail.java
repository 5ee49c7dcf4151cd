package tmc.taxiid.partner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import tmc.taxiid.partner.BaseFragment;
import tmc.taxiid.partner.R;

/**
 * Confirmation screen shown after the validation email is sent. The open-email button is bound but
 * has no click handler, so tapping it currently does nothing.
 */
public class FragmentValidateMail extends BaseFragment {

	ViewGroup mRootView;
	TextView mInfoTitle;
	TextView mInfo;
	Button mOpenEmail;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_email_send, container, false);
		mInfoTitle = (TextView)mRootView.findViewById(R.id.title);
		mInfo = (TextView)mRootView.findViewById(R.id.sub_title);
		mOpenEmail = (Button)mRootView.findViewById(R.id.open_email);
		
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
	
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
