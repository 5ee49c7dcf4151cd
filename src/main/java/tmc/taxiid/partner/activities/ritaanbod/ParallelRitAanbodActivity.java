/*
 * Shows a broadcast ride offer over the lock screen with a countdown, sends the driver's accept or
 * refuse reaction, and then polls for and shows the dispatch outcome. onCreate binds the views and
 * reads the ride id and expiry extras. onStart loads the ride from the cache or the server, and
 * initViews starts the TimeoutProgressView countdown with this activity as its listener. onUpdate
 * plays a sound while the offer is open and polls near the end after acceptance. onEnded refuses
 * an unanswered offer or keeps polling until the outcome is known. continueToStep switches the
 * layout, driven by the shared fields step, mAssignedToYou, isPolling and retryCount.
 */
package tmc.taxiid.partner.activities.ritaanbod;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.location.Location;
import android.location.LocationListener;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;

import tmc.taxiid.partner.Application;
import tmc.taxiid.partner.BaseActivity;
import tmc.taxiid.partner.R;
import tmc.taxiid.partner.activities.main.MainActivity;
import tmc.taxiid.partner.data.RawDataListener;
import tmc.taxiid.partner.data.Rit;
import tmc.taxiid.partner.data.jsonwrappers.BroadCastRestResult;
import tmc.taxiid.partner.data.jsonwrappers.RestResult;
import tmc.taxiid.partner.services.AppService;
import tmc.taxiid.partner.services.AppService_;
import tmc.taxiid.partner.services.DataService_;
import tmc.taxiid.partner.services.HttpResponse;
import tmc.taxiid.partner.services.LocationService;
import tmc.taxiid.partner.services.LoginManager_;
import tmc.taxiid.partner.services.PollService;
import tmc.taxiid.partner.services.PollService_;
import tmc.taxiid.partner.services.RestService;
import tmc.taxiid.partner.services.RestService_;
import tmc.taxiid.partner.views.Messages;
import tmc.taxiid.partner.views.TimeoutProgressView;

/**
 * Full-screen offer of a broadcast ride that the driver can accept or refuse before a countdown
 * runs out. The screen moves through the steps 0 (offer shown), 1 (accepted, waiting for dispatch)
 * and 2 (outcome shown). The step survives recreation through the saved instance state.
 */
public class ParallelRitAanbodActivity extends BaseActivity implements TimeoutProgressView.ProgressListener {


    /**
     * Alpha given to the route, price, name and person views when the ride went to another driver,
     * so the details stay faintly visible behind the negative outcome.
     */
    private static final float BLUR = 0.10f;
    private TimeoutProgressView progress;
    private Button no_button;
    private Button yes_button;
    private Button mFinalButton;

    private ViewGroup buttons;
    private ViewGroup buttonsLayout;
    private TextView tvConfirmed;
    private Rit mRit;
    private long mRitId;
    /**
     * Only the saved-state restore in onCreate, continueToStep and close change this. The buttons,
     * the back key, the countdown end and onUpdate all branch on it.
     */
    private int step = 0; // 0=start wachten, 1=geaccepteerd nu wachten, 2=klaar
    private TextView tvDest;
    private TextView tvStart;
    private TextView tvDollar;
    private TextView tvName;
    private TextView tvPerson;
    private ImageView imgDestStartArrow;
    private TextView explain;

    private ViewGroup detailContainer;
    private TextView headerTitle;
    private View headerTitleContainer;
    private ImageView headerTitleArrow;

    private TextView date;
    private TextView time;
    /**
     * Latch that limits the sound to one play per four-second cycle. onUpdate clears it in second
     * 2 of each cycle and sets it after playing in second 0.
     */
    private boolean hasPlayed;
    /**
     * Sound id returned by SoundPool.load. onUpdate plays it only while it is above 0, and sets it
     * back to 0 when it unloads the sound.
     */
    private int tuuttuut;
    private SoundPool sp;
    /**
     * Starts true so onUpdate sends no poll before acceptance. continueToStep(1) clears it, which
     * allows the first poll. Each poll sets it again and clears it no sooner than 3000 ms after
     * the request started.
     */
    private boolean isPolling = true;
    private boolean mHasStarted;
    /**
     * Set from the dispatch result. It picks the positive or negative step-2 layout and decides
     * whether the final button opens the booking or only closes.
     */
    private boolean mAssignedToYou = false;
    /**
     * One counter for both accept and refuse retries, and it is never reset. On accept, failures 1
     * and 2 give counts 1 and 2 and retry; failure 3 gives count 3 and finishes.
     */
    int retryCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Wake up the screen!
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_parallel_rit_aanbod);
        detailContainer = (ViewGroup) findViewById(R.id.detailContainer);
        headerTitle = (TextView) findViewById(R.id.headerTitle);
        headerTitleContainer = findViewById(R.id.headerTitleContainer);
        headerTitleArrow = (ImageView) findViewById(R.id.headerTitleArrow);

        date = (TextView) findViewById(R.id.date);
        time = (TextView) findViewById(R.id.time);
        tvDest = (TextView) findViewById(R.id.tvDest);
        tvStart = (TextView) findViewById(R.id.tvStart);
        tvDollar = (TextView) findViewById(R.id.tvDollar);
        tvName = (TextView) findViewById(R.id.tvName);
        tvPerson = (TextView) findViewById(R.id.tvPerson);
        explain = (TextView) findViewById(R.id.explain);
        imgDestStartArrow = (ImageView) findViewById(R.id.imgDestStartArrow);
        progress = (TimeoutProgressView) findViewById(R.id.progress);
        buttonsLayout = (ViewGroup) findViewById(R.id.buttonsLayout);
        buttons = (ViewGroup) findViewById(R.id.buttons);
        tvConfirmed = (TextView) findViewById(R.id.tvConfirmed);
        no_button = (Button) findViewById(R.id.no_button);
        yes_button = (Button) findViewById(R.id.yes_button);
        mFinalButton = (Button) findViewById(R.id.final_button);

        // Acts only in step 2. When the ride was assigned it opens the booking, otherwise it only
        // closes.
        mFinalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (step == 2) {
                    if (mAssignedToYou) {
                        gotoBooking();
                    } else {
                        close();
                    }
                }
            }
        });


        // Both buttons are disabled right after the tap, so a second tap cannot post another
        // reaction while the request is running.
        no_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onNegative();
                no_button.setEnabled(false);
                yes_button.setEnabled(false);

            }
        });

        yes_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onPositive();
                no_button.setEnabled(false);
                yes_button.setEnabled(false);
            }
        });


        explain.setText(getString("broadcast_subtext_step1"));
        headerTitle.setText(getString("broadcast_title_step1"));

        // A missing or zero rit_id ends the activity at once, before any ride lookup.
        mRitId = getIntent().getLongExtra("rit_id", 0);

        if (mRitId == 0) {
            finish();
            return;
        }
        if (savedInstanceState != null) {
            // Restores the step, so the back key, the buttons and the countdown callbacks branch
            // as they did before recreation.
            step = savedInstanceState.getInt("step", step);
        }
        // Requests one accurate location fix. Every listener callback is empty, so the location is
        // not used here.
        LocationService.getInstance_(this).requestOneSingleAccurateLocation(new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {

            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }
        });

        if (mRit == null) {
            mRit = DataService_.getInstance_(this).getRit(mRitId);
        }
        // Expiry extras default to 30 and to the current time. Both are kept in fields so a ride
        // fetched later in onStart gets the same values.
        if (getIntent() != null && mRit != null) {
            rit_experation_time = getIntent().getIntExtra("rit_experation_time", 30);
            rit_experation_time_timestamp = getIntent().getLongExtra("rit_experation_time_timestamp", new Date().getTime());
            mRit.setRitExperationTime(rit_experation_time, rit_experation_time_timestamp);
        }
        // A negative remaining expiry from the ride ends the activity before onStart shows the
        // offer.
        if (mRit != null && mRit.getRitExperationTime() < 0) {
            finish();
            return;
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progress != null) {
            progress.stop();
            progress.setListener(null);
            progress = null;

        }
    }


    /**
     * Forces a poll refresh and stores the ride id in MainActivity.gotoRitAfterBroadcastHack. It
     * then opens the app with a bundle holding rides=true and rit_id, starting it anew when no
     * shared AppService instance exists, and closes this screen.
     */
    private void gotoBooking() {
        if (PollService_.getInstance_(this) != null) {
            PollService_.getInstance_(this).forceDataPollUpdate();
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("rides", true);
        bundle.putLong("rit_id", mRitId);
        MainActivity.gotoRitAfterBroadcastHack = mRitId;
        if (AppService_.getSharedInstance() == null) {
            AppService.startAppANew(ParallelRitAanbodActivity.this, bundle);
        } else {
            AppService.getSharedInstance().startApp(ParallelRitAanbodActivity.this, bundle);
        }
        close();
    }

    /**
     * Stops the countdown before resetting the state, so no countdown callback runs on the
     * finishing activity.
     */
    private void close() {
        if (progress != null) {
            progress.stop();
            progress.setListener(null);
            progress = null;
        }
        step = 0;
        mRit = null;
        mRitId = 0;
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        final PollService ps = getApplicationContext() != null ? PollService_.getInstance_(getApplicationContext()) : null;
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (ps != null) {
                    ps.forceDataPollUpdate();
                } else if (Application.getInstance() != null && PollService_.getInstance_(Application.getInstance()) != null) {
                    PollService_.getInstance_(ParallelRitAanbodActivity.this).forceDataPollUpdate();
                }
            }
        }, 150);

    }

    /**
     * Acts only in step 0 and posts the accepted reaction. A true result moves to step 1. A false
     * result shows the server's error_msg, and null data shows a generic error. The loader is
     * hidden before the isFinishing check, so it never stays visible.
     */
    private void onPositive() {
        if (step == 0) {
            getLoaderView().show(this, "postBroadCastResult");

            RestService_.getInstance_(this).postBroadCastResult(new RestService.RestResultListener<BroadCastRestResult>() {
                @Override
                public void onRestSuccess(HttpResponse response, final BroadCastRestResult data) {
                    getLoaderView().hide("postBroadCastResult");
                    if (isFinishing()) {
                        return;
                    }
                    if (data != null && data.result) {
                        continueToStep(1);
                    } else if (data != null) {
                        Messages.error(ParallelRitAanbodActivity.this, data.error_msg);
                    } else {
                        Messages.error(ParallelRitAanbodActivity.this, response, data, null);
                    }

                }

                @Override
                public void onRestFailure(HttpResponse response, final BroadCastRestResult data,
                                          RestService.RestFailure failure) {
                    getLoaderView().hide("postBroadCastResult");
                    if (isFinishing()) {
                        return;
                    }
                    // The retry runs only when the error dialog is dismissed. After the third
                    // failure the activity finishes.
                    Messages.error(ParallelRitAanbodActivity.this, response, data, failure, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            retryCount++;
                            if (retryCount < 3) {
                                onPositive();
                            } else {
                                finish();
                            }
                        }
                    });
                }
            }, LoginManager_.getInstance_(this).getToken(), mRitId, BroadCastRestResult.AvailabilityReaction.accepted);
        }
    }

    /**
     * The parameter shadows the field. The layout branches use the parameter, and the field is
     * written only at the end. Nothing happens once the activity is finishing or its views are not
     * bound.
     */
    private void continueToStep(final int step) {
        if (isFinishing() || buttons == null) {
            return;
        }
        if (step >= 1) {
            no_button.setEnabled(false);
            yes_button.setEnabled(false);
        }
        // Step 1 hides the answer buttons, shows the confirmation text and clears isPolling, so
        // onUpdate can poll near the end of the countdown.
        if (step == 1) {
            buttonsLayout.setVisibility(View.INVISIBLE);
            tvConfirmed.setVisibility(View.VISIBLE);
            mFinalButton.setVisibility(View.INVISIBLE);

            explain.setText(getString("broadcast_subtext_step2"));
            tvConfirmed.setText(getString("broadcast_button_step2"));
            isPolling = false;
        }
        if (step == 2) {
            if (mAssignedToYou) {
                buttonsLayout.setVisibility(View.INVISIBLE);
                tvConfirmed.setVisibility(View.INVISIBLE);
                mFinalButton.setVisibility(View.VISIBLE);
                mFinalButton.setEnabled(true);
                progress.setVisibility(View.GONE);
                explain.setText(getString("broadcast_subtext_step3_positive"));
                explain.setTextColor(getResources().getColor(R.color.text_green));
                headerTitle.setText(getString("broadcast_title_step3_positive"));
                headerTitleContainer.setBackgroundColor(getResources().getColor(R.color.green));
                // setImageTintList exists only from Lollipop on; older versions tint the arrow
                // with a color filter instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    headerTitleArrow.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.green)));
                } else {
                    headerTitleArrow.setColorFilter(getResources().getColor(R.color.green));
                }
                mFinalButton.setText(getString("broadcast_button_step3_positive"));
                mFinalButton.setBackgroundResource(R.drawable.rect_button_blue);

            } else {
                // Negative outcome: the route text is cleared and the remaining ride details are
                // dimmed to BLUR, with only the final button left active.
                tvDest.setText("");
                tvStart.setText("");
                headerTitle.setText(getString("broadcast_title_step3_negative"));
                headerTitleContainer.setBackgroundColor(getResources().getColor(R.color.red));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    headerTitleArrow.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.red)));
                } else {
                    headerTitleArrow.setColorFilter(getResources().getColor(R.color.red));
                }

                explain.setText(getString("broadcast_subtext_step3_negative"));
                explain.setTextColor(getResources().getColor(R.color.text_red));
                progress.setVisibility(View.GONE);
                tvDest.setAlpha(BLUR);
                tvStart.setAlpha(BLUR);
                imgDestStartArrow.setAlpha(BLUR);
                tvDollar.setAlpha(BLUR);
                tvName.setAlpha(BLUR);
                tvPerson.setAlpha(BLUR);
                buttonsLayout.setVisibility(View.INVISIBLE);
                tvConfirmed.setVisibility(View.INVISIBLE);
                mFinalButton.setVisibility(View.VISIBLE);
                mFinalButton.setEnabled(true);
                mFinalButton.setText(getString("broadcast_button_step3_negative"));

            }
        }

        this.step = step;
    }

    /**
     * Acts only in step 0 and posts the refused reaction. Success closes the screen. A failure
     * shows an error, and what happens next is decided when that dialog is dismissed.
     */
    private void onNegative() {
        if (step == 0) {
            getLoaderView().show(this, "postBroadCastResult");

            RestService_.getInstance_(this).postBroadCastResult(new RestService.RestResultListener<BroadCastRestResult>() {
                @Override
                public void onRestSuccess(HttpResponse response, final BroadCastRestResult data) {
                    getLoaderView().hide("postBroadCastResult");
                    if (isFinishing()) {
                        return;
                    }
                    close();
                }

                @Override
                public void onRestFailure(HttpResponse response, final BroadCastRestResult data,
                                          RestService.RestFailure failure) {
                    getLoaderView().hide("postBroadCastResult");
                    Messages.error(ParallelRitAanbodActivity.this, response, data, failure, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // A server error message closes the screen without a retry. Otherwise
                            // the shared retryCount allows retries until it reaches 3, and then
                            // the screen closes.
                            if (data != null && data.error_msg != null) {
                                close();
                                return;
                            }
                            retryCount++;
                            if (retryCount < 3) {
                                onNegative();
                            } else {
                                close();
                            }
                        }
                    });
                }
            }, LoginManager_.getInstance_(this).getToken(), mRitId, BroadCastRestResult.AvailabilityReaction.refused);

        }
    }

    /**
     * Main-looper handler, so the delayed re-polls and the isPolling resets run on the UI thread,
     * where the views are changed.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onStart() {
        super.onStart();
        // A new pool is made on each start, with up to 12 streams on the system stream. load
        // returns the id that onUpdate plays.
        sp = new SoundPool(12, AudioManager.STREAM_SYSTEM, 1);
        tuuttuut = sp.load(getBaseActivity(), R.raw.tuut2, 0);
        // The ride is loaded and the countdown started only once per activity; a recreated
        // activity fills its new views and starts its own countdown.
        if (!mHasStarted) {
            mHasStarted = true;
            if (mRit == null) {
                mRit = DataService_.getInstance_(this).getRit(mRitId);
                if (mRit == null) {
                    // Both success callbacks fill the views. The list variant takes the first ride
                    // and measures its own rit_experation_time from now. The other re-reads the
                    // cache with the intent's expiry values and leaves a null ride for initViews
                    // to report.
                    DataService_.getInstance_(this).fetchRit(new RawDataListener<Rit>() {
                        @Override
                        public void onDataUpdateSuccess(Class<?> forClass, List<Rit> data) {
                            if (isFinishing()) {
                                return;
                            }
                            mRit = data.get(0);
                            mRit.setRitExperationTime(mRit.rit_experation_time, new Date().getTime());
                            initViews();
                        }

                        @Override
                        public void onDataUpdateSuccess(Class<?> forClass) {
                            if (isFinishing()) {
                                return;
                            }
                            mRit = DataService_.getInstance_(ParallelRitAanbodActivity.this).getRit(mRitId);
                            if (mRit != null) {
                                mRit.setRitExperationTime(rit_experation_time, rit_experation_time_timestamp);
                            }
                            initViews();
                        }

                        @Override
                        public void onDataUpdateFailure(Class<?> forClass, HttpResponse response,
                                                        RestResult data, RestService.RestFailure failure) {
                            if (isFinishing()) {
                                return;
                            }
                            Messages.error(ParallelRitAanbodActivity.this, response, data, failure);
                        }
                    }, mRitId, this);


                } else {
                    // A cached ride found here gets the expiry values that onCreate read from the
                    // intent.
                    mRit.setRitExperationTime(rit_experation_time, rit_experation_time_timestamp);
                    initViews();
                }
            } else {
                initViews();
            }

        }
    }

    /**
     * Long date in the default locale. The time is 24-hour with the hour unpadded, for example
     * 9:05 or 17:30.
     */
    private DateFormat dateFmt = DateFormat.getDateInstance(DateFormat.LONG);
    private DateFormat timeFmt = new SimpleDateFormat("H:mm");
    private int rit_experation_time;
    private long rit_experation_time_timestamp;

    /**
     * Fills the ride views from mRit and starts the countdown with the ride's remaining expiry.
     * Without a ride it shows a fatal error and logs to Crashlytics, and no countdown starts.
     */
    private void initViews() {
        if (isFinishing()) {
            return;
        }
        if (mRit != null) {
            if (step == 0) {
                headerTitle.setText(getString("broadcast_title_step1"));
            }

            Date datum = mRit.datum;
            if (datum != null) {
                time.setText(timeFmt.format(datum));
                date.setText(dateFmt.format(datum));
            } else {
                time.setText("?");
                date.setText("?");
            }

            tvStart.setText(mRit.getSimpleStartText());
            String dest = mRit.getSimpleDestText();
            tvDest.setText(dest);
            // An empty destination or a "?" hides the destination and the arrow.
            if (TextUtils.isEmpty(dest) || "?".equals(dest)) {
                tvDest.setVisibility(View.GONE);
                imgDestStartArrow.setVisibility(View.INVISIBLE);
            } else {
                tvDest.setVisibility(View.VISIBLE);
                imgDestStartArrow.setVisibility(View.VISIBLE);
            }
            // The price is shown only when amount or amount_text is set and amount is not "0".
            // With amount "0" only the payment label shows, even when amount_text is set. With
            // amount null and amount_text set, the price string comes first, then a comma and the
            // label.
            if ((TextUtils.isEmpty(mRit.amount) && TextUtils.isEmpty(mRit.amount_text)) || "0".equals(mRit.amount)) {
                tvDollar.setText(getString("betaalwijze_" + mRit.payment_method));
            } else {
                String amount = mRit.getPriceString();
                tvDollar.setText(amount + ", " + getString("betaalwijze_" + mRit.payment_method));
            }
            tvPerson.setText(Integer.toString(mRit.aantal_personen));
            tvName.setText(mRit.type);
            yes_button.setText(getString("broadcast_button_positive"));
            no_button.setText(getString("broadcast_button_negative"));
            progress.start(mRit.getRitExperationTime());
            // The listener is attached after start, so the countdown now drives onUpdate and
            // onEnded.
            progress.setListener(this);

        } else {
            Messages.error(this, getString("error_fatal"));
            Crashlytics.logException(new RuntimeException("Parallel rit aanbod horribly wrong. Geen rit gevonden (" + mRitId + ")"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the step is saved; mRit, mAssignedToYou and retryCount start fresh after
        // recreation.
        outState.putInt("step", step);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onCancel(TimeoutProgressView view, float progress, int currentTime, int progressTime) {
        // Cancelling the countdown only detaches the listener, so neither a refusal nor a poll
        // follows.
        view.setListener(null);
    }

    @Override
    public void onBackPressed() {
        // In step 1 back does not leave. Tapping OK calls onEnded, which polls for the outcome at
        // once because the step is not 0.
        if (step == 1) {
            new AlertDialog.Builder(this).setMessage(getString("broadcast_subtext_step2")).setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    onEnded(null, 0);
                }
            }).show();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onEnded(TimeoutProgressView view, int ms_passed) {
        if (view != null) {
            view.setListener(null);
        }
        getLoaderView().show(this, "getBroadCastResult");
        if (step == 0) {
            onNegative();
        } else {
            isPolling = true;
            final long startCall = SystemClock.uptimeMillis();
            RestService_.getInstance_(this).getBroadCastResult(new RestService.RestResultListener<BroadCastRestResult>() {
                @Override
                public void onRestSuccess(HttpResponse response, BroadCastRestResult data) {
                    // A pending result is retried after 2000 ms. A false result is retried no
                    // sooner than 2500 ms after the call started. For example, a 900 ms call waits
                    // another 1600 ms, and a 3000 ms call retries at once.
                    if (!data.result || data.dispatchResult == BroadCastRestResult.AvailabilityReaction.pending) {

                        if (data.dispatchResult == BroadCastRestResult.AvailabilityReaction.pending) {
                            // Try again, from onEnd
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    onEnded(null, 0);
                                }
                            }, 2000);
                        } else {
                            long callTime = SystemClock.uptimeMillis() - startCall;
                            if (callTime < 2500) {
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        onEnded(null, 0);
                                    }
                                }, 2500 - callTime);
                            } else {
                                onEnded(null, 0);

                            }
                        }

                    } else {
                        // Any other result value leaves mAssignedToYou as it was, which is false
                        // unless it was set earlier. In every such case the screen moves to step 2
                        // and the loader is hidden.
                        if (data.dispatchResult == BroadCastRestResult.AvailabilityReaction.selected) {
                            mAssignedToYou = true;
                        } else if (data.dispatchResult == BroadCastRestResult.AvailabilityReaction.refused) {
                            mAssignedToYou = false;
                        }

                        continueToStep(2);

                        getLoaderView().hide("getBroadCastResult");
                    }
                }

                @Override
                public void onRestFailure(HttpResponse response, BroadCastRestResult data, RestService.RestFailure failure) {
                    // The same 2500 ms pacing as for a false result applies. The delayed retry
                    // passes the progress view, whose listener onEnded clears again, while the
                    // immediate retry passes null.
                    long callTime = SystemClock.uptimeMillis() - startCall;
                    if (callTime < 2500) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onEnded(progress, 0);
                            }
                        }, 2500 - callTime);
                    } else {
                        onEnded(null, 0);

                    }
                    getLoaderView().hide("getBroadCastResult");
                }
            }, LoginManager_.getInstance_(this).getToken(), mRitId);
        }
    }

    @Override
    public void onUpdate(TimeoutProgressView view, float progress, int ms_remaining, int ms_passed) {

        if (step == 0) {
            try {
                if (sp != null && tuuttuut > 0) {
                    if ((ms_passed / 1000) % 4 == 2) {
                        hasPlayed = false;
                    }
                    if (!hasPlayed && (ms_passed / 1000) % 4 == 0) {
                        sp.play(tuuttuut, 1, 1, 10, 0, 1);
                        hasPlayed = true;
                    }
                }
            } catch (Exception e) {
                // Sound errors are only reported, so the countdown keeps running.
                Application.getErrorReporter().handleSilentException(e);
            }
        } else {
            try {
                // Once the step leaves 0 the sound is unloaded a single time, and the pool is
                // dropped so later ticks skip this block.
                if (sp != null && tuuttuut > 0) {
                    sp.unload(tuuttuut);
                    sp = null;
                    tuuttuut = 0;
                }
            } catch (Exception e) {
                Application.getErrorReporter().handleSilentException(e);
            }
        }
        // In the last 1200 ms of the countdown in step 1, at most one request is in flight at a
        // time. A selected or refused result moves to step 2. Otherwise isPolling clears no sooner
        // than 3000 ms after the call started; for example, a 400 ms call waits another 2600 ms.
        if (step == 1 && ms_remaining < 1200 && !isPolling) {
            // start polling op de rides om te kijken of hij toegewezen is.
            isPolling = true;
            final long startCall = SystemClock.uptimeMillis();
            RestService_.getInstance_(this).getBroadCastResult(new RestService.RestResultListener<BroadCastRestResult>() {
                @Override
                public void onRestSuccess(HttpResponse response, BroadCastRestResult data) {
                    if (data != null && data.result) {
                        if (data.dispatchResult == BroadCastRestResult.AvailabilityReaction.selected) {
                            mAssignedToYou = true;
                            continueToStep(2);
                            return;
                        } else if (data.dispatchResult == BroadCastRestResult.AvailabilityReaction.refused) {
                            mAssignedToYou = false;
                            continueToStep(2);
                            return;
                        }
                    }
                    long callTime = SystemClock.uptimeMillis() - startCall;
                    if (callTime < 3000) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isPolling = false;
                            }
                        }, 3000 - callTime);
                    } else {
                        isPolling = false;

                    }
                }

                @Override
                public void onRestFailure(HttpResponse response, BroadCastRestResult data, RestService.RestFailure failure) {
                    long callTime = SystemClock.uptimeMillis() - startCall;
                    if (callTime < 3000) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isPolling = false;
                            }
                        }, 3000 - callTime);
                    } else {
                        isPolling = false;
                    }
                }
            }, LoginManager_.getInstance_(this).getToken(), mRitId);
        }
    }


}
