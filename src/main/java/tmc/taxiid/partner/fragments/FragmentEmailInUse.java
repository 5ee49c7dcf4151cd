/*
 * Shows a confirmation screen and adds the optional "email" argument to the subtitle. Its single
 * button asks the system for the main activity of an e-mail app. No other state is kept between
 * calls.
 */
package tmc.taxiid.partner.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import tmc.taxiid.partner.BaseFragment;
import tmc.taxiid.partner.R;

/**
 * Confirmation screen shown when the e-mail address belongs to an existing account and the
 * validation e-mail was sent to it (argument "email"). The open-email button opens the mail app.
 */
public class FragmentEmailInUse extends BaseFragment {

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

		// Without arguments, or without an "email" entry, the subtitle keeps its layout text
		// unchanged.
		String email = getArguments() != null ? getArguments().getString("email") : null;
		if (email != null) {
			mInfo.append(mInfo.getText().length() == 0 ? email : "\n" + email);
		}
		mOpenEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A main selector intent opens the launcher activity of whichever app handles
				// CATEGORY_APP_EMAIL, rather than a compose screen.
				Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL);
				// NEW_TASK starts the mail app in its own task instead of on top of this
				// activity's back stack.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// When no mail app is installed, the exception is only printed, so the tap has
					// no visible effect.
					e.printStackTrace();
				}
			}
		});
		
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
