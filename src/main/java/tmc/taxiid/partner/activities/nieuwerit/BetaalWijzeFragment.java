/*
 * Collects the details of a new ride and sends it to the server: the debtor, the passenger phone,
 * the date and time, the number of persons and the payment method. onAfterViews fills five
 * BetaalWijzeItemView rows, and onClick opens a dialog for the tapped row. Each dialog writes its
 * choice both to a field (mVasteKlant, mTelephoneNumber, mSelectedTime, mPersons, mPaymentMethod)
 * and to the row's subtitle. The dispatch button first completes the location's city through a
 * detail search if it is empty. dispatchRit then picks one of four RestService requests from the
 * NieuweRitActivity flags. A contacts CursorLoader feeds the phone list in the passenger dialog.
 */
package tmc.taxiid.partner.activities.nieuwerit;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import tmc.taxiid.partner.Application;
import tmc.taxiid.partner.BaseActivity;
import tmc.taxiid.partner.BaseFragment;
import tmc.taxiid.partner.R;
import tmc.taxiid.partner.data.BetaalWijzeItem;
import tmc.taxiid.partner.data.Car;
import tmc.taxiid.partner.data.DataListener;
import tmc.taxiid.partner.data.Driver_;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.data.Taxi;
import tmc.taxiid.partner.data.VasteKlant;
import tmc.taxiid.partner.data.jsonwrappers.DetailSearchRestResult;
import tmc.taxiid.partner.data.jsonwrappers.PartnerPollRestResult;
import tmc.taxiid.partner.data.jsonwrappers.RestResult;
import tmc.taxiid.partner.services.AppService_;
import tmc.taxiid.partner.services.DataService;
import tmc.taxiid.partner.services.HttpResponse;
import tmc.taxiid.partner.services.LoginManager;
import tmc.taxiid.partner.services.RestService;
import tmc.taxiid.partner.services.RestService.RestFailure;
import tmc.taxiid.partner.services.RestService.RestResultListener;
import tmc.taxiid.partner.views.BetaalWijzeItemView;
import tmc.taxiid.partner.views.Messages;

public class BetaalWijzeFragment
	extends BaseFragment
	implements LoaderManager.LoaderCallbacks<Cursor>, OnClickListener, RestResultListener {

	/**
	 * Loader id for the contacts query. viewPassagierDialog passes it to initLoader, so every open
	 * of the dialog shares one loader.
	 */
	private static final int                     PASSAGIER_LOADER              = 1;

	// taxi
	private Calendar                             mSelectedTime;

	// passagier
	private int                                  mPersons                      = 1;
	/**
	 * Holds a server code ("contant", "creditcard", "oprekening" or "pin"), not a display label.
	 * onCreate sets it to "contant", and viewPaymentDialog changes it.
	 */
	private String                               mPaymentMethod                = "";
	/**
	 * Set either from the typed text in the passenger dialog or from a tapped contact row. It is
	 * sent with every dispatch request.
	 */
	private String                               mTelephoneNumber              = "";

	// debiteur
	public int                                   business_client_id;
	/**
	 * Recreated on each open of the passenger dialog. The loader callbacks swap cursors into
	 * whichever adapter is current at that moment.
	 */
	SimpleCursorAdapter                          mPassagierAdapter;
	@Bean
	DataService                                  mDataService;
	/**
	 * Public so it can be set before the views are bound; onAfterViews then shows it in the debtor
	 * row. The debtor dialog sets or clears it, and dispatchRit sends it.
	 */
	public VasteKlant                            mVasteKlant;
	@Pref
	Preferences_                                 mPref;

	private NieuweRitActivity                    mActivity;

	@Bean
	LoginManager                                 mLoginManager;
	@Bean
	RestService                                  mRestService;

	@Bean
	Driver_ mDriver;


	@ViewById
	RadioGroup                                   btnCall;
	@ViewById
	RadioButton                                  btnCallYes;
	@ViewById
	RadioButton                                  btnCallNo;
	@ViewById
	Button                                       btnDispatch;
	@ViewById
	EditText txtOpmerking;
	@ViewById
	TextView txtBetaalverzoek;
	@ViewById
	protected BetaalWijzeItemView                mBetaalWijzeItemDebiteur;
	@ViewById
	protected BetaalWijzeItemView                mBetaalWijzeItemPassagier;
	@ViewById
	protected BetaalWijzeItemView                mBetaalWijzeItemDatum;
	@ViewById
	protected BetaalWijzeItemView                mBetaalWijzeItemVoertuigType;

	@ViewById
	protected BetaalWijzeItemView                mBetaalWijzeItemBetaalWijze;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before onAfterViews, so the payment row's first subtitle is the "contant" label.
		mPaymentMethod = "contant";
		// Starts at the current moment. The date and time pickers open on this value, and
		// dispatchRit sends it unless the user changes it.
		mSelectedTime = GregorianCalendar.getInstance();
	}

	@AfterViews
	public void onAfterViews() {
		// The cast ties this fragment to NieuweRitActivity, whose mSelectedTaxi, mSelectedLocation
		// and dispatch flags are read later.
		mActivity = (NieuweRitActivity)getBaseActivity();
		mActivity.getNavBarView().setButton(null, null);

		Taxi selectedTaxi = mActivity.mSelectedTaxi;

		txtBetaalverzoek.setText(getString("dispatchview_callback_label"));
		btnCallYes.setText(getString("alert_yes"));
		btnCallNo.setText(getString("alert_no"));
		// Restores the last call-back choice, which dispatchRit stores in the preferences on every
		// dispatch.
		btnCallYes.setChecked(mPref.callClient().get());
		txtOpmerking.setHint(getString("dispatchview_remark_placeholder"));
		String personsSubTitle = "1 " + getString("ride_vehicle_capacity_metric");
		btnDispatch.setText(getString("dispatchview_dispatch_button"));
		mBetaalWijzeItemDebiteur.setBetaalWijzeItem(new BetaalWijzeItem(
				getString("dispatchview_debiteur_label"),
				getString("dispatchview_debiteur_label"),
				BetaalWijzeItem.Action.DEBITEUR, true));
		// Each of the five rows registers this fragment as its click listener. onClick therefore
		// only ever receives BetaalWijzeItemView instances and dispatches on their Action.
		mBetaalWijzeItemDebiteur.setOnClickListener(this);
		mBetaalWijzeItemPassagier.setBetaalWijzeItem(new BetaalWijzeItem(
				getString("ritdetails_passagier_tel"),
				getString("ritdetails_passagier_tel"),
				BetaalWijzeItem.Action.CUSTOMER, true));
		mBetaalWijzeItemPassagier.setOnClickListener(this);
		mBetaalWijzeItemDatum.setBetaalWijzeItem(new BetaalWijzeItem(
				getString("dispatchview_date_label"),
				getString("dispatchview_date_no_value"),
				BetaalWijzeItem.Action.DATE, true));
		mBetaalWijzeItemDatum.setOnClickListener(this);
		mBetaalWijzeItemVoertuigType.setBetaalWijzeItem(new BetaalWijzeItem(
				getString("dispatchview_vehicletype_label"), personsSubTitle,
				BetaalWijzeItem.Action.PERSONS, true));
		mBetaalWijzeItemVoertuigType.setOnClickListener(this);

		// The payment row stores the method code as its userObject, next to the readable subtitle.
		mBetaalWijzeItemBetaalWijze.setBetaalWijzeItem(new BetaalWijzeItem(
				getString("summary_payment"), getTitleForPaymentMethod(mPaymentMethod),
				BetaalWijzeItem.Action.PAYMENT_METHOD, true).setUserObject(mPaymentMethod));
		mBetaalWijzeItemBetaalWijze.setOnClickListener(this);
		// Handles a debtor assigned before the views existed, giving the row the same state a row
		// tap in viewDebiteurDialog produces.
		if (mVasteKlant != null) {
			BetaalWijzeItem debiteurItem = mBetaalWijzeItemDebiteur.getBetaalWijzeItem();
			debiteurItem.mSubTitle = mVasteKlant.toString();
			debiteurItem.userObject = mVasteKlant;
			mBetaalWijzeItemDebiteur.setBetaalWijzeItem(debiteurItem);
		}
	}

	/**
	 * Maps a payment code to its localized label; for example, "pin" gives the
	 * betaalwijze_debit_card string. Unknown codes fall back to the cash label.
	 */
	private String getTitleForPaymentMethod(String aPaymentMethod) {

		if ("contant".equals(aPaymentMethod)) {
			return getString("betaalwijze_contant");
		} else if ("creditcard".equals(aPaymentMethod)) {
			return getString("betaalwijze_creditcard");
		} else if ("oprekening".equals(aPaymentMethod)) {
			return getString("betaalwijze_oprekening");
		} else if ("pin".equals(aPaymentMethod)) {
			return getString("betaalwijze_debit_card");
		}
		return getString("betaalwijze_contant");
	}

	// region debiteur

	private void viewDebiteurDialog() {
		// The builder's params with margins are built but never applied to a view here.
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		TableLayout.LayoutParams params = new TableLayout.LayoutParams();
		params.setMargins(20, 20, 20, 20);
		builder.setTitle(getString("dispatchview_debiteur_label"));

		final ListView listView = new ListView(mActivity);

		// Filled asynchronously by fetchVastKlantLocaties. The list view stays empty until
		// onDataUpdateSuccess sets its adapter, and it stays empty for good if the fetch fails.
		final List<VasteKlant> vastKlantList = new ArrayList<VasteKlant>();
		// A fresh fetch runs on every open of the dialog, and each open gets its own new list.
		mDataService.fetchVastKlantLocaties(new DataListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onDataUpdateSuccess(Class<?> aClass) {
				vastKlantList.addAll(mDataService.getVasteKlantLocaties());
				listView.setAdapter(new ArrayAdapter(mActivity, android.R.layout.simple_list_item_1, vastKlantList));
			}

			@Override
			public void onDataUpdateFailure(Class<?> aClass, HttpResponse aResponse,
											RestResult aResult,
											RestService.RestFailure aFailure) {
			}
		});

		LinearLayout layout = new LinearLayout(mActivity);
		layout.setOrientation(LinearLayout.VERTICAL);

		// Converts 10 dp to pixels for the current screen density. At density 2.0 this gives 20 px
		// of padding.
		int pad = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		TextView titleView = new TextView(mActivity);
		titleView.setText(getString("select_debtor"));
		titleView.setPadding(pad, pad, pad, pad);

		// Fixes the list height at 200 dp, so a long debtor list scrolls inside the dialog instead
		// of growing it.
		int listSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
		layout.addView(titleView);
		layout.addView(listView, ViewGroup.LayoutParams.MATCH_PARENT, listSize);
		builder.setView(layout);

		builder.setPositiveButton(getString("alert_ok"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// OK without a picked row clears the debtor, its subtitle and userObject,
						// as Cancel does.
						mVasteKlant = null;
						BetaalWijzeItem debiteurItem = mBetaalWijzeItemDebiteur.getBetaalWijzeItem();
						debiteurItem.mSubTitle = getString("dispatchview_debiteur_label");
						debiteurItem.userObject = null;
						mBetaalWijzeItemDebiteur.setBetaalWijzeItem(debiteurItem);
					}
				});
		builder.setNegativeButton(getString("alert_cancel"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mVasteKlant = null;
						BetaalWijzeItem debiteurItem = mBetaalWijzeItemDebiteur.getBetaalWijzeItem();
						debiteurItem.mSubTitle = getString("dispatchview_debiteur_label");
						debiteurItem.userObject = null;
						mBetaalWijzeItemDebiteur.setBetaalWijzeItem(debiteurItem);
					}
				});
		// The dialog must exist before the item listener is attached, because a row tap dismisses
		// it.
		final AlertDialog customerDialog = builder.show();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Guards against taps before the fetch has filled the list.
				if (vastKlantList.size() > 0) {

					// position indexes vastKlantList directly, because the ArrayAdapter was built
					// over that same list.
					mVasteKlant = vastKlantList.get(position);

					BetaalWijzeItem debiteurItem = mBetaalWijzeItemDebiteur.getBetaalWijzeItem();
					debiteurItem.mSubTitle = mVasteKlant.toString();
					debiteurItem.userObject = mVasteKlant;
					mBetaalWijzeItemDebiteur.setBetaalWijzeItem(debiteurItem);
					customerDialog.dismiss();
				}
			}
		});

	}

	/**
	 * Shows a free-text phone field above a list of contacts that have phone numbers. OK takes the
	 * typed text, and a tapped row takes that contact's number and closes the dialog.
	 */
	private void viewPassagierDialog() {

		// The adapter starts with no cursor. onLoadFinished swaps the contacts cursor in, mapping
		// the display name to text1 and the number to text2.
		mPassagierAdapter = new SimpleCursorAdapter(
				getBaseActivity(),
				android.R.layout.simple_list_item_2, null,
				PHONE_LIST_FROM_FIELDS, PHONE_LIST_TO_RESOURCE_IDS,
				Integer.MIN_VALUE);
		// The spinner shows first: initLoader reuses an existing loader with the same id, and on
		// later opens a finished cursor may be delivered again to the new adapter straight away.
		getLoaderView().show(this, "phonenumbers");
		getLoaderManager().initLoader(PASSAGIER_LOADER, null, this);

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		TableLayout.LayoutParams params = new TableLayout.LayoutParams();
		params.setMargins(20, 20, 20, 20);
		builder.setTitle(getString("scherm_ritdetails_telefoonnummer"));
		final EditText input = new EditText(mActivity);
		input.setInputType(InputType.TYPE_CLASS_PHONE);
		input.setImeOptions(EditorInfo.IME_ACTION_GO);
		input.setLayoutParams(params);
		input.setHint(getString("dispatchview_customer_input_placeholder"));

		ListView listView = new ListView(mActivity);
		listView.setAdapter(mPassagierAdapter);

		LinearLayout layout = new LinearLayout(mActivity);
		layout.setOrientation(LinearLayout.VERTICAL);

		layout.addView(input);
		int listSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
		layout.addView(listView, ViewGroup.LayoutParams.MATCH_PARENT, listSize);
		builder.setView(layout);
		builder.setPositiveButton(getString("alert_ok"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BetaalWijzeItem passagierItem = mBetaalWijzeItemPassagier.getBetaalWijzeItem();
						// OK always overwrites the number with the typed text, even when the field
						// is empty.
						mTelephoneNumber = passagierItem.mSubTitle = input.getText().toString();
						mBetaalWijzeItemPassagier.setBetaalWijzeItem(passagierItem);
					}
				});
		builder.setNegativeButton(getString("alert_cancel"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		// Kept so a tapped contact row can close the dialog itself.
		final AlertDialog customerDialog = builder.show();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Get Cursor positioned at calling row
				Cursor cursor = (Cursor)mPassagierAdapter.getItem(position);
				// Get the phone name and phone number of the row that was called
				int displayNameColumn = cursor.getColumnIndex(PHONE_DISPLAY_NAME);
				// The column names come from the static block, so they match the projection used
				// in onCreateLoader.
				int phoneNumberColumn = cursor.getColumnIndex(PHONE_NUMBER);
				String name = cursor.getString(displayNameColumn);
				String phoneNumber = cursor.getString(phoneNumberColumn);
				BetaalWijzeItem passagierItem =
						mBetaalWijzeItemPassagier.getBetaalWijzeItem();
				mTelephoneNumber = passagierItem.mSubTitle = phoneNumber;
				mBetaalWijzeItemPassagier.setBetaalWijzeItem(passagierItem);
				customerDialog.dismiss();
			}
		});
	}

	// region paymentmethod

	private void viewPaymentDialog() {
		// Only methods enabled in the preferences are offered. If all four are disabled, the list
		// is empty and only the back button remains.
		final List<String> paymentMethods = new ArrayList<String>();
		if (mPref.paymentMethodsContant().get()) {
			paymentMethods.add(getString("betaalwijze_contant"));
		}
		if (mPref.paymentMethodsCreditcard().get()) {
			paymentMethods.add(getString("betaalwijze_creditcard"));
		}
		if (mPref.paymentMethodsOpRekening().get()) {
			paymentMethods.add(getString("betaalwijze_oprekening"));
		}
		if (mPref.paymentMethodsPin().get()) {
			paymentMethods.add(getString("betaalwijze_debit_card"));
		}
		new AlertDialog.Builder(mActivity)
				.setTitle(getString("summary_payment"))
				.setAdapter(new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1, paymentMethods), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int index) {
						BetaalWijzeItem betaalwijzeItem = mBetaalWijzeItemBetaalWijze.getBetaalWijzeItem();
						// The label is turned back into a code by comparing it with each localized
						// string. A label that matches none leaves mPaymentMethod unchanged but
						// still becomes the subtitle.
						String wijze = paymentMethods.get(index);
						betaalwijzeItem.mSubTitle = wijze;
						if (wijze.equals(getString("betaalwijze_contant"))) {
							mPaymentMethod = "contant";
						} else if (wijze.equals(getString("betaalwijze_creditcard"))) {
							mPaymentMethod = "creditcard";
						} else if (wijze.equals(getString("betaalwijze_oprekening"))) {
							mPaymentMethod = "oprekening";
						} else if (wijze.equals(getString("betaalwijze_debit_card"))) {
							mPaymentMethod = "pin";
						}
						betaalwijzeItem.setUserObject(mPaymentMethod);
						mBetaalWijzeItemBetaalWijze.setBetaalWijzeItem(betaalwijzeItem);
					}
				})
				.setNeutralButton(getString("btn_back"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setCancelable(false)
				.show();
	}

	// endregion

	@Override
	public void onClick(View view) {
		// Safe only because the five rows are the only views given this listener; the dispatch
		// button is handled by onBtnDispatch instead.
		BetaalWijzeItemView itemView = (BetaalWijzeItemView)view;
		BetaalWijzeItem betaalwijze = itemView.getBetaalWijzeItem();
		switch (betaalwijze.mAction) {
			case DEBITEUR:
				viewDebiteurDialog();
				break;
			case CUSTOMER:
				viewPassagierDialog();
				break;
			case PAYMENT_METHOD:
				viewPaymentDialog();
				break;
			case DATE:
				viewTimeDialog();
				break;
			case PERSONS:
				viewNumberPersonsDialog();
				break;
		}
	}

	private void viewNumberPersonsDialog() {
		// Eight persons is the limit when no taxi is selected. Otherwise the taxi's
		// person_capacity sets the length of the list.
		int maxCapacity = 8;
		if (mActivity.mSelectedTaxi != null) {
			maxCapacity = mActivity.mSelectedTaxi.person_capacity;
		}
		// Builds one label per count. With capacity 4 the labels are "1 …" to "4 …", and a
		// capacity of 0 gives an empty list.
		String[] personsArray = new String[maxCapacity];
		for (int i = 1; i <= maxCapacity; i++) {
			personsArray[i - 1] = i + " " + getString("ride_vehicle_capacity_metric");
		}
		// Needed because mPersons changes on every radio tap, before the dialog is confirmed.
		final int previousPersons = mPersons;
		new AlertDialog.Builder(mActivity).setTitle(
				getString("ride_vehicle_capacity_metric"))
				.setSingleChoiceItems(personsArray, 0,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog, int which) {
								// Item index 0 means one person.
								mPersons = which + 1;
							}
						})
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								BetaalWijzeItem betaalwijze = mBetaalWijzeItemVoertuigType.getBetaalWijzeItem();
								betaalwijze.mSubTitle = mPersons + " "
										+ getString("ride_vehicle_capacity_metric");
								mBetaalWijzeItemVoertuigType.setBetaalWijzeItem(betaalwijze);
							}
						})
				.setNeutralButton(getString("btn_back"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								BetaalWijzeItem betaalwijze = mBetaalWijzeItemVoertuigType.getBetaalWijzeItem();
								// Back undoes any taps made in this dialog by restoring the count
								// from when it opened.
								mPersons = previousPersons;
								betaalwijze.mSubTitle = mPersons + " "
										+ getString("ride_vehicle_capacity_metric");
								mBetaalWijzeItemVoertuigType.setBetaalWijzeItem(betaalwijze);
							}
						}).setCancelable(false).show();
	}

	/**
	 * Two-step picker in one dialog. Positive first swaps the date picker for the time picker;
	 * from the time step it saves, and the negative button goes back to the date step.
	 */
	private void viewTimeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(getString("dispatchview_date_label"));
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_datetime_picker, null);
		final DatePicker datePicker = (DatePicker)view.findViewById(R.id.DatePicker);
		final DatePicker.OnDateChangedListener datechangelistener
				= new DatePicker.OnDateChangedListener() {
			public void onDateChanged(DatePicker datePicker, int y, int m, int d) {
				// Calendar.set keeps the current hour and minute while it replaces the date;
				// seconds are left as they were.
				mSelectedTime.set(y, m, d,
						mSelectedTime.get(Calendar.HOUR_OF_DAY),
						mSelectedTime.get(Calendar.MINUTE));
			}
		};
		datePicker.init(mSelectedTime.get(Calendar.YEAR),
				mSelectedTime.get(Calendar.MONTH),
				mSelectedTime.get(Calendar.DAY_OF_MONTH), datechangelistener);
		final TimePicker.OnTimeChangedListener timechangelistener
				= new TimePicker.OnTimeChangedListener() {
			public void onTimeChanged(TimePicker timePicker, int h, int m) {
				mSelectedTime.set(mSelectedTime.get(Calendar.YEAR),
						mSelectedTime.get(Calendar.MONTH),
						mSelectedTime.get(Calendar.DAY_OF_MONTH), h, m);

			}
		};
		final TimePicker timePicker = (TimePicker)view.findViewById(R.id.TimePicker);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(mSelectedTime.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(mSelectedTime.get(Calendar.MINUTE));
		timePicker.setOnTimeChangedListener(timechangelistener);

		final DialogInterface.OnClickListener finishOnClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int id) {
				// On API 21 and lower, both listeners are called again with the pickers' current
				// values, so mSelectedTime matches what is shown even if change callbacks were not
				// delivered.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
					timechangelistener.onTimeChanged(timePicker,
							timePicker.getCurrentHour(),
							timePicker.getCurrentMinute());
					datechangelistener.onDateChanged(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
				}
				BetaalWijzeItem betaalwijze = mBetaalWijzeItemDatum.getBetaalWijzeItem();
				DateFormat df = SimpleDateFormat.getDateInstance(
						SimpleDateFormat.MEDIUM, Locale.getDefault());
				// The pattern "kk" counts hours from 1 to 24, so 00:05 is written as 24:05.
				DateFormat timeFormat = new SimpleDateFormat("kk:mm");
				Log.d("datum", df.format(mSelectedTime.getTime()) + "  " + timeFormat.format(mSelectedTime.getTime()));
				betaalwijze.mSubTitle = df.format(mSelectedTime.getTime()) + "  " + timeFormat.format(mSelectedTime.getTime());
				mBetaalWijzeItemDatum.setBetaalWijzeItem(betaalwijze);
				// Needed because the positive button's own listener replaces the builder's, and a
				// replaced listener does not close the dialog.
				dialogInterface.dismiss();
			}
		};

		// The listeners are null here and set after show(), because AlertDialog buttons exist only
		// once shown. Listeners set that way also stop each click from closing the dialog.
		builder.setPositiveButton(getString("dialog_next"), null);
		builder.setNegativeButton(getString("dialog_prev"), null);
		timePicker.setIs24HourView(true);
		builder.setView(view);
		final AlertDialog dialog = builder.create();
		dialog.show();
		// Hidden on the date step; it only appears once the time step is showing.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.INVISIBLE);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(getString("dialog_next"));
				dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.INVISIBLE);
				dialog.findViewById(R.id.DatePicker).setVisibility(View.VISIBLE);
				dialog.findViewById(R.id.TimePicker).setVisibility(View.GONE);
			}
		});


		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The time picker's visibility tells the two steps apart. If it is visible, the
				// user is on the time step and the choice is saved; otherwise the dialog moves to
				// the time step.
				if (dialog.findViewById(R.id.TimePicker).getVisibility() != View.GONE) {
					finishOnClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				} else {
					dialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(getString("alert_ok"));
					dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
					dialog.findViewById(R.id.TimePicker).setVisibility(View.VISIBLE);
					dialog.findViewById(R.id.DatePicker).setVisibility(View.GONE);
				}
			}
		});
	}

	@Click(R.id.btnDispatch)
	public void onBtnDispatch() {
		// The spinner key "dispatchrit" is shared by every dispatch path, and each success and
		// failure callback hides it.
		getLoaderView().show(this, "dispatchrit");
		// Disabled at once to block a second dispatch while a request is pending. It is enabled
		// again only on failure, because success finishes the activity.
		btnDispatch.setEnabled(false);

		// The dispatch requests need a city. When it is empty, a detail search first completes
		// mSelectedLocation from the server's data.
		if (!TextUtils.isEmpty(mActivity.mSelectedLocation.city)) {
			dispatchRit();
		} else {

			mRestService.getDetailSearchResults(new RestResultListener<DetailSearchRestResult>() {

				@Override
				public void onRestSuccess(HttpResponse aResponse,
										  DetailSearchRestResult aResult) {
					getLoaderView().hide("dispatchrit");
					// Replaces the activity's location with the completed one, so dispatchRit
					// reads the city from it.
					mActivity.mSelectedLocation = aResult.getData(mActivity.mSelectedLocation);
					dispatchRit();
				}

				@Override
				public void onRestFailure(HttpResponse aResponse,
										  DetailSearchRestResult aResult,
										  RestService.RestFailure aFailure) {
					Toast.makeText(mActivity, getString("error_dispatch"),
							Toast.LENGTH_SHORT).show();
					btnDispatch.setEnabled(true);
					getLoaderView().hide("dispatchrit");
				}
			}, mActivity.mSelectedLocation);

		}
	}

	/**
	 * Collects the form state and picks a request. A deferred ride goes to
	 * requestNieuweRitAutomatisch with a trailing true, and a self-dispatched ride goes to
	 * requestNieuweRitZelf. Otherwise the automatic or direct request is chosen by whether a taxi
	 * is selected. The last two use this fragment's own callbacks.
	 */
	private void dispatchRit() {
		btnDispatch.setEnabled(false);
		String address = mActivity.mSelectedLocation.street + " " + mActivity.mSelectedLocation.housenr;
		String city = mActivity.mSelectedLocation.city;
		String remark = txtOpmerking.getText().toString();
		boolean callClient = false;
		// If neither radio button is checked, callClient stays false.
		switch (btnCall.getCheckedRadioButtonId()) {
			case R.id.btnCallYes:
				callClient = true;
				break;
			case R.id.btnCallNo:
				callClient = false;
				break;
		}
		// Saved so the next form opens with the same call-back choice.
		mPref.callClient().put(callClient);
		Date date = null;
		// mSelectedTime is set in onCreate, so date is null here only if that field has been
		// cleared.
		if (mSelectedTime != null) {
			date = mSelectedTime.getTime();
		}
		if (mActivity.mDispatchLater) {
			mRestService.requestNieuweRitAutomatisch(new RestResultListener<RestResult>() {
				@Override
				public void onRestSuccess(HttpResponse aResponse,
										  RestResult aResult) {
					// A server message takes priority over the generic "rit_opgeslagen" text.
					Toast.makeText(getBaseActivity(),
							aResult != null && !TextUtils.isEmpty(aResult.msg) ? aResult.msg :
									getString("rit_opgeslagen"),
							Toast.LENGTH_SHORT).show();
					getLoaderView().hide("dispatchrit");
					getBaseActivity().finish();
				}

				@Override
				public void onRestFailure(HttpResponse aResponse,
										  RestResult aResult,
										  RestService.RestFailure aFailure) {
					String error = getString("error_dispatch");
					// error_msg is tried first, then error; each is passed through
					// Messages.getString. If neither is present, the generic dispatch error is
					// shown.
					if (aResult != null && !TextUtils.isEmpty(aResult.error_msg)) {
						error = Messages.getString((BaseActivity)getActivity(), aResult.error_msg);
					} else if (aResult != null && !TextUtils.isEmpty(aResult.error)) {
						error = Messages.getString((BaseActivity)getActivity(), aResult.error);
					}
					Toast.makeText(getBaseActivity(), error, Toast.LENGTH_SHORT).show();
					getLoaderView().hide("dispatchrit");
					btnDispatch.setEnabled(true);

					String responseString = "no body found";
					// Takes the body for the report if it can. If reading it throws, the
					// response's own toString is used instead, and "no body found" remains if that
					// throws too.
					try {
						responseString = aResponse.getEntity().toString();
					} catch (Exception e) {
						e.printStackTrace();
						try {
							responseString = aResponse.toString();
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}

					if (aFailure != null) {
						Crashlytics.log(aFailure.toString());
					}

					if (aResult != null) {
						Crashlytics.log("data " + aResult.result);
					} else {
						Crashlytics.log("data not set");
					}
					// Reports the failure without crashing, after the Crashlytics breadcrumbs
					// above.
					Application.getErrorReporter().handleSilentException(new RuntimeException("Error bij opslaan vd rit (requestNieuweRitZelf): " + responseString));
				}
			}, mLoginManager.getToken(), mPersons, address, city, remark, date,
					mPaymentMethod, mTelephoneNumber, callClient, mVasteKlant, true);
		} else if (mActivity.mDispatchSelf) {
			// Supplies the car, company and driver ids that requestNieuweRitZelf needs in addition
			// to the shared ride fields.
			Car currentCar = mLoginManager.getCurrentCar();
			int companyId = mDriver.company_id().get();
			int driverId = mDriver.driver_id().get();
			// Force state to 'free'
			AppService_.getSharedInstance().getPollService().setStatus(PartnerPollRestResult.SystemStatusCode.free);
			mRestService.requestNieuweRitZelf(new RestResultListener<RestResult>() {
				@Override
				public void onRestSuccess(HttpResponse aResponse,
										  RestResult aResult) {
					getLoaderView().hide("dispatchrit");
					Toast.makeText(getBaseActivity(),
							aResult != null && !TextUtils.isEmpty(aResult.msg) ? aResult.msg :
									getString("rit_opgeslagen"),
							Toast.LENGTH_SHORT).show();
					getBaseActivity().finish();
				}

				@Override
				public void onRestFailure(HttpResponse aResponse,
										  RestResult aResult,
										  RestService.RestFailure aFailure) {
					// As in the deferred flow and the shared onRestFailure, the dispatch button is
					// enabled again after a failure.
					getLoaderView().hide("dispatchrit");
					btnDispatch.setEnabled(true);
					String error = getString("error_dispatch");
					if (aResult != null && !TextUtils.isEmpty(aResult.error_msg)) {
						error = Messages.getString((BaseActivity)getActivity(), aResult.error_msg);
					} else if (aResult != null && !TextUtils.isEmpty(aResult.error)) {
						error = Messages.getString((BaseActivity)getActivity(), aResult.error);
					}
					Toast.makeText(getBaseActivity(), error, Toast.LENGTH_SHORT).show();

					String responseString = "no body found";
					try {
						responseString = aResponse.getEntity().toString();
					} catch (Exception e) {
						e.printStackTrace();
						try {
							responseString = aResponse.toString();
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}

					if (aFailure != null) {
						Crashlytics.log(aFailure.toString());
					}

					if (aResult != null) {
						Crashlytics.log("data " + aResult.result);
					} else {
						Crashlytics.log("data not set");
					}
					Application.getErrorReporter().handleSilentException(new RuntimeException("Error saving the job (requestNieuweRitZelf): " + responseString));
				}
			}, currentCar.id, companyId, driverId, mLoginManager.getToken(), mPersons,
					address, city, remark, date,
					mPaymentMethod, mTelephoneNumber, callClient, mVasteKlant);
		} else {
			if (mActivity.mSelectedTaxi == null) {
				// Automatic dispatch
				mRestService.requestNieuweRitAutomatisch(BetaalWijzeFragment.this,
						mLoginManager.getToken(), mPersons, address, city, remark,
						date, mPaymentMethod, mTelephoneNumber, callClient, mVasteKlant);
			} else {
				// Direct dispatch
				mRestService.requestNieuweRitDirect(BetaalWijzeFragment.this, mLoginManager.getToken(),
						mPersons, address, city, remark, date, mActivity.mSelectedTaxi,
						mPaymentMethod, mTelephoneNumber, callClient, mVasteKlant);
			}
		}
	}

	/**
	 * Shared success handler for the automatic and direct dispatch paths: it shows a toast, hides
	 * the spinner and closes the activity.
	 */
	@Override
	public void onRestSuccess(HttpResponse aResponse, RestResult aResult) {
		Toast.makeText(mActivity, getString("successful_dispatch"), Toast.LENGTH_SHORT).show();
		getLoaderView().hide("dispatchrit");
		mActivity.finish();
	}

	/**
	 * Shared failure handler for the automatic and direct paths. It only logs the failure kind and
	 * re-enables dispatch, with no error reporting.
	 */
	@Override
	public void onRestFailure(HttpResponse aResponse, RestResult aResult,
							  RestFailure aFailure) {
		Toast.makeText(mActivity, getString("error_dispatch"),
				Toast.LENGTH_SHORT).show();
		Log.e("error", "" + aFailure);
		getLoaderView().hide("dispatchrit");
		btnDispatch.setEnabled(true);
	}

	/**
	 * Static finals assigned in the static block below. Static initialization runs before any
	 * instance, so the instance arrays that follow already see their values.
	 */
	@SuppressLint("InlinedApi")
	public static final String                 PHONE_DISPLAY_NAME;
	@SuppressLint("InlinedApi")
	public static final String                 PHONE_NUMBER;

	/**
	 * Cursor columns shown in the contact rows, paired by index with the view ids in
	 * PHONE_LIST_TO_RESOURCE_IDS: name to text1, number to text2.
	 */
	private String[]                           PHONE_LIST_FROM_FIELDS        =
			{
					PHONE_DISPLAY_NAME,
					PHONE_NUMBER,
			};

	private int[]                              PHONE_LIST_TO_RESOURCE_IDS    =
			{
					android.R.id.text1,
					android.R.id.text2,
			};

	static {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			PHONE_DISPLAY_NAME = Contacts.DISPLAY_NAME;
		} else {
			PHONE_DISPLAY_NAME = Contacts.DISPLAY_NAME;
		}
		// From Jelly Bean on, the normalized number column is used; before that, the raw number
		// column.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			PHONE_NUMBER = Phone.NORMALIZED_NUMBER;
		} else {
			PHONE_NUMBER = Phone.NUMBER;
		}
	}

	/**
	 * Queries phone rows that have a number, sorted by display name and then lookup key. The
	 * projection includes both PHONE_* columns that the adapter and row taps read.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String sortOrder = PHONE_DISPLAY_NAME + ", "
				+ ContactsContract.Contacts.LOOKUP_KEY + " ASC";
		String where = ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER
				+ " = ?";
		// Bound to the single "?" in the where clause, so only rows with HAS_PHONE_NUMBER = 1 are
		// returned.
		String[] selectArg = {"1"};
		String[] projection = new String[]{ContactsContract.Data._ID,
				ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER,
				ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
				PHONE_DISPLAY_NAME, PHONE_NUMBER};
		return new CursorLoader(getActivity(), Phone.CONTENT_URI, projection,
				where, selectArg, sortOrder);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Hides the spinner shown in viewPassagierDialog, even when no adapter is present.
		getLoaderView().hide("phonenumbers");
		if (mPassagierAdapter != null) {
			// swapCursor leaves the old cursor open, because the loader owns and closes its
			// cursors.
			mPassagierAdapter.swapCursor(cursor);
		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// The loader is about to close its cursor, so the adapter must stop referring to it.
		getLoaderView().hide("phonenumbers");
		if (mPassagierAdapter != null) {
			mPassagierAdapter.swapCursor(null);
		}
	}
}
