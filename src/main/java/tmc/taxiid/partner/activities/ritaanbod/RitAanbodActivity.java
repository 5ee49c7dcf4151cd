/*
 * Takes one ride offer from display to answer. RitAanbodActivity_ fills the extras, services and
 * views and then calls afterViews. showOffer shows the ride and starts the countdown; the
 * countdown's onUpdate beeps and its onEnded refuses. onAccept, onRefuse and insertTime each send
 * one request through RestService, with the loader shown under a key of its own. mAnswered, once
 * set by stopOffer or showTellTime, stops further taps and new intents from reopening the offer.
 * The screen closes through finish on success, or when an error dialog is dismissed.
 */
package tmc.taxiid.partner.activities.ritaanbod;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import tmc.taxiid.partner.Application;
import tmc.taxiid.partner.BaseActivity;
import tmc.taxiid.partner.R;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.data.RawDataListener;
import tmc.taxiid.partner.data.Rit;
import tmc.taxiid.partner.data.jsonwrappers.RestResult;
import tmc.taxiid.partner.services.AppService;
import tmc.taxiid.partner.services.DataService;
import tmc.taxiid.partner.services.HttpResponse;
import tmc.taxiid.partner.services.LoginManager;
import tmc.taxiid.partner.services.PollService;
import tmc.taxiid.partner.services.RestService;
import tmc.taxiid.partner.views.Messages;
import tmc.taxiid.partner.views.TimeoutProgressView;

/**
 * Full-screen offer of a ride matched to this driver, who accepts or refuses it before the
 * countdown runs out; an offer left to run out is refused. When the app settings allow it, or
 * when the ride already waits for a time, the driver then gives the pickup time. Each answer is
 * announced to AppService before it is sent and reported when it returns, so the poll does not
 * open the offer again meanwhile.
 */
public class RitAanbodActivity extends BaseActivity implements TimeoutProgressView.ProgressListener {

    /**
     * ritId, ritStatus, timetoaccept and intentRit come from intent extras, which
     * RitAanbodActivity_ reads again for each new intent.
     */
    long ritId;
    Rit.Status ritStatus;
    int timetoaccept;
    Rit intentRit;

    /**
     * Injected by RitAanbodActivity_ before super.onCreate runs.
     */
    Preferences_ mPref;
    DataService mDataService;
    PollService mPollService;
    LoginManager mLoginManager;
    RestService mRestService;

    /**
     * Bound in RitAanbodActivity_.onViewChanged; null until setContentView has run.
     */
    TextView headerTitle;
    TextView explain;
    TextView date;
    TextView time;
    TextView tvStart;
    TextView tvDest;
    TextView tvDollar;
    TextView tvName;
    TextView tvPerson;
    TimeoutProgressView progress;
    ViewGroup buttonsLayout;
    Button yes_button;
    Button no_button;

    /**
     * The ride on screen; fetchRit's answer may replace it after the offer is already shown.
     */
    private Rit mRit;
    /**
     * Set once the driver answers or is asked for a time; guards against a second answer.
     */
    private boolean mAnswered;
    private SoundPool sp;
    /**
     * Sound id from SoundPool.load; it belongs to the current sp, which is made anew in each
     * onStart.
     */
    private int tuut;
    /**
     * Whether the beep of the current 4-second slot has already sounded.
     */
    private boolean hasPlayed;

    private DateFormat dateFmt = DateFormat.getDateInstance(DateFormat.LONG);
    /**
     * Hours without a leading zero, minutes with one: 9:05, 14:30.
     */
    private DateFormat timeFmt = new SimpleDateFormat("H:mm");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Wake up the screen!
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        super.onCreate(savedInstanceState);
    }

    /**
     * Called by RitAanbodActivity_ once every view is bound; the texts are looked up by their
     * string names.
     */
    void afterViews() {
        headerTitle.setText(getString("rit_beschikbaar_titel"));
        yes_button.setText(getString("scherm_ritten_submitbutton_1"));
        no_button.setText(getString("scherm_ritten_submitbutton_2"));
        showOffer();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // RitAanbodActivity_ overrides setIntent to read the extras again, so showOffer below sees
        // the new ride.
        setIntent(intent);
        // After an answer the screen belongs to that answer; a newer offer intent does not replace
        // it.
        if (!mAnswered) {
            showOffer();
        }
    }

    /**
     * The ride comes with the intent, or is read by id (stored, then from the backend). Its time to
     * accept comes with it, else from the intent, else from the last poll; an offer without time left is closed.
     */
    void showOffer() {
        if (intentRit != null) {
            mRit = intentRit;
            ritId = mRit.rit_id;
            ritStatus = mRit.status;
        } else {
            // The stored copy, possibly null, is shown at once, and fetchRit replaces it when the
            // backend answers.
            mRit = mDataService.getRit(ritId);
            fetchRit();
        }
        showRit();

        // A ride waiting for a time skips the countdown and goes straight to the time choice.
        if (ritStatus == Rit.Status.waiting_for_time) {
            showTellTime();
            return;
        }
        // Example: an intent with timetoaccept 0 and a poll value of 30 gives a 30-second
        // countdown; if both are 0, the screen closes at once.
        int seconds = intentRit != null ? intentRit.getTimetoaccept() : timetoaccept;
        if (seconds <= 0) {
            seconds = mPollService.getTimeToAccept();
        }
        if (seconds <= 0) {
            finish();
            return;
        }
        explain.setText(getString("scherm_ritten_subtitel"));
        // The listener is set before start, so the first onUpdate already arrives here.
        progress.setListener(this);
        progress.start(seconds);
    }

    /**
     * A push names the ride before the poll has stored it, or only its id and status are stored.
     */
    private void fetchRit() {
        mDataService.fetchRit(new RawDataListener<Rit>() {
            @Override
            public void onDataUpdateSuccess(Class<?> caller, List<Rit> rits) {
                // Null or empty answers, and answers that arrive while the screen closes, are
                // ignored; on failure nothing happens and the first copy stays.
                if (rits != null && !rits.isEmpty() && rits.get(0) != null && !isFinishing()) {
                    mRit = rits.get(0);
                    showRit();
                }
            }

            @Override
            public void onDataUpdateSuccess(Class<?> caller) {
            }

            @Override
            public void onDataUpdateFailure(Class<?> caller, HttpResponse response, RestResult result, RestService.RestFailure failure) {
            }
        }, ritId, this);
    }

    private void showRit() {
        if (mRit != null) {
            // Without a date, the date and time views keep the text they had.
            if (mRit.datum != null) {
                date.setText(dateFmt.format(mRit.datum));
                time.setText(timeFmt.format(mRit.datum));
            }
            tvStart.setText(mRit.getSimpleStartText());
            tvDest.setText(mRit.getSimpleDestText());
            // A destination text of "?" hides the row instead of showing the question mark.
            tvDest.setVisibility("?".equals(mRit.getSimpleDestText()) ? View.GONE : View.VISIBLE);
            // The price is only put in front when amount or amount_text is filled; the payment
            // text is the string named betaalwijze_ plus payment_method, so method x gives
            // betaalwijze_x.
            if (TextUtils.isEmpty(mRit.amount) && TextUtils.isEmpty(mRit.amount_text)) {
                tvDollar.setText(getString("betaalwijze_" + mRit.payment_method));
            } else {
                tvDollar.setText(mRit.getPriceString() + ", " + getString("betaalwijze_" + mRit.payment_method));
            }
            tvName.setText(mRit.type);
            tvPerson.setText(Integer.toString(mRit.aantal_personen));
        }
    }

    void onAccept() {
        // Only the first answer is sent; later taps return here.
        if (mAnswered) {
            return;
        }
        // Locking first means the countdown cannot also refuse while the accept request is under
        // way.
        stopOffer();
        // Captured once, so the same AppService instance gets both the start and the end call.
        final AppService appService = AppService.getSharedInstance();
        if (appService != null) {
            appService.acceptRitStart(ritId);
        }
        getLoaderView().show(this, "acceptRit");
        mRestService.acceptRit(new RestService.RestResultListener<RestResult>() {
            @Override
            public void onRestSuccess(HttpResponse response, RestResult result) {
                getLoaderView().hide("acceptRit");
                if (appService != null) {
                    // The end is reported before the isFinishing check, so AppService hears it
                    // even when the screen has already closed.
                    appService.acceptRitEnd(ritId, true);
                }
                if (isFinishing()) {
                    return;
                }
                // With time entry allowed the screen stays open for TellTimeRitFragment; otherwise
                // the accepted offer is done.
                if (mPref.appSettingsAllowTime().get()) {
                    showTellTime();
                } else {
                    finish();
                }
            }

            @Override
            public void onRestFailure(HttpResponse response, RestResult result, RestService.RestFailure failure) {
                getLoaderView().hide("acceptRit");
                if (appService != null) {
                    appService.acceptRitEnd(ritId, false);
                }
                if (!isFinishing()) {
                    // The offer cannot be answered again because mAnswered stays true, so the
                    // screen closes once the error is dismissed.
                    Messages.error(RitAanbodActivity.this, response, result, failure, finishOnDismiss);
                }
            }
        }, mLoginManager.getToken(), ritId);
    }

    void onRefuse() {
        if (mAnswered) {
            return;
        }
        stopOffer();
        final AppService appService = AppService.getSharedInstance();
        if (appService != null) {
            appService.rejectRitStart(ritId);
        }
        getLoaderView().show(this, "refuseRit");
        mRestService.refuseRit(new RestService.RestResultListener<RestResult>() {
            @Override
            public void onRestSuccess(HttpResponse response, RestResult result) {
                getLoaderView().hide("refuseRit");
                if (appService != null) {
                    appService.rejectRitEnd(ritId, true);
                }
                finish();
            }

            @Override
            public void onRestFailure(HttpResponse response, RestResult result, RestService.RestFailure failure) {
                getLoaderView().hide("refuseRit");
                if (appService != null) {
                    appService.rejectRitEnd(ritId, false);
                }
                if (!isFinishing()) {
                    Messages.error(RitAanbodActivity.this, response, result, failure, finishOnDismiss);
                }
            }
        }, mLoginManager.getToken(), ritId);
    }

    /**
     * Sends the pickup time the driver picked in TellTimeRitFragment. A failure keeps the screen
     * open, so another time can be given.
     */
    void insertTime(int minutes) {
        // There is no mAnswered guard here: each time tap sends its own request, so a failed one
        // can be tried again.
        final AppService appService = AppService.getSharedInstance();
        if (appService != null) {
            appService.insertTimeStart(ritId);
        }
        getLoaderView().show(this, "insertTime");
        mRestService.insertTime(new RestService.RestResultListener<RestResult>() {
            @Override
            public void onRestSuccess(HttpResponse response, RestResult result) {
                getLoaderView().hide("insertTime");
                if (appService != null) {
                    appService.insertTimeEnd(ritId, true);
                }
                finish();
            }

            @Override
            public void onRestFailure(HttpResponse response, RestResult result, RestService.RestFailure failure) {
                getLoaderView().hide("insertTime");
                if (appService != null) {
                    appService.insertTimeEnd(ritId, false);
                }
                if (!isFinishing()) {
                    Messages.error(RitAanbodActivity.this, response, result, failure);
                }
            }
        }, mLoginManager.getToken(), ritId, minutes);
    }

    /**
     * Shared by the accept and refuse errors: the screen closes when the error dialog goes away,
     * however it is dismissed.
     */
    private final DialogInterface.OnDismissListener finishOnDismiss = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            finish();
        }
    };

    /**
     * One answer per offer: the buttons are locked and the countdown no longer reports.
     */
    private void stopOffer() {
        mAnswered = true;
        yes_button.setEnabled(false);
        no_button.setEnabled(false);
        // The listener is removed before stop, so no onEnded from this countdown can lead into
        // onRefuse after the driver answered.
        progress.setListener(null);
        progress.stop();
    }

    private void showTellTime() {
        // Also set here so that a ride waiting for a time, which never had a countdown, ignores
        // new offer intents.
        mAnswered = true;
        progress.setListener(null);
        progress.setVisibility(View.GONE);
        buttonsLayout.setVisibility(View.GONE);
        explain.setText(getString("scherm_ritten_tijd_helptekst_minuten"));
        // A fragment already in the container, for example one the fragment manager restored after
        // a configuration change, is not added again.
        if (getSupportFragmentManager().findFragmentById(R.id.tellTimeContainer) == null) {
            // commitAllowingStateLoss, because this can run from a REST callback after the
            // activity saved its state, where commit would throw.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.tellTimeContainer, TellTimeRitFragment_.builder().build())
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // One stream at system volume; the pool lives from onStart to onStop, so no beep plays
        // while the screen is not visible.
        sp = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
        tuut = sp.load(this, R.raw.tuut, 1);
    }

    @Override
    protected void onStop() {
        if (sp != null) {
            // After release sp is null, and onUpdate checks for that before playing.
            sp.release();
            sp = null;
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progress != null) {
            // The countdown may still be running; clearing the listener keeps it from calling into
            // the destroyed activity.
            progress.setListener(null);
        }
    }

    @Override
    public void onUpdate(TimeoutProgressView view, float progress, int ms_remaining, int ms_passed) {
        // A beep at the start of every 4 s, re-armed halfway, while the offer waits for an answer.
        try {
            // Example: ms_passed 0 to 999 plays in slot 0, 2000 to 2999 re-arms, and 4000 to 4999
            // plays again; hasPlayed keeps it to one beep per slot however often onUpdate fires
            // within that second.
            if ((ms_passed / 1000) % 4 == 2) {
                hasPlayed = false;
            }
            // sp is null between onStop and the next onStart; tuut is only played on the pool that
            // loaded it.
            if (sp != null && tuut > 0 && !hasPlayed && (ms_passed / 1000) % 4 == 0) {
                sp.play(tuut, 1, 1, 10, 0, 1);
                hasPlayed = true;
            }
        } catch (Exception e) {
            // A failure to play is reported quietly, so the countdown goes on.
            Application.getErrorReporter().handleSilentException(e);
        }
    }

    @Override
    public void onEnded(TimeoutProgressView view, int ms_passed) {
        // Running out counts as refusing; if the driver already answered, onRefuse's mAnswered
        // guard makes this do nothing.
        onRefuse();
    }

    @Override
    public void onCancel(TimeoutProgressView view, float progress, int currentTime, int progressTime) {
        // A cancelled countdown reports nothing more.
        view.setListener(null);
    }

}
