/*
 * Android service subclass that fills AppService's fields when the service is created and runs
 * setActiveRitaanbod on a background executor. onCreate calls init_, which sets preferences, the
 * audio and power managers and the data, REST, poll and login helpers, then calls onAfterInject,
 * before the parent onCreate runs. intent returns an IntentBuilder_ that targets this subclass.
 */
package tmc.taxiid.partner.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.PowerManager;

import org.androidannotations.api.builder.ServiceIntentBuilder;
import org.androidannotations.api.BackgroundExecutor;

import tmc.taxiid.partner.data.Preferences_;

@SuppressLint("NewApi")
public final class AppService_
    extends AppService
{

    public AppService_() {
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * All fields are assigned before onAfterInject, so that hook can use any of them.
     */
    private void init_() {
        mPref = new Preferences_(this);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mDataService = DataService_.getInstance_(this);
        mRestService = RestService_.getInstance_(this);
        mPollService = PollService_.getInstance_(this);
        mLoginManager = LoginManager_.getInstance_(this);
        onAfterInject();
    }

    public void onCreate() {
        // init_ comes first so the fields are already set when the parent onCreate runs.
        init_();
        super.onCreate();
    }

    public void setActiveRitaanbod(final long rit_id) {
        // The parent method runs inside the task passed to BackgroundExecutor.execute rather than on the caller's
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    AppService_.super.setActiveRitaanbod(rit_id);
                } catch (Throwable e) {
                    // A failure in the parent method goes to the default uncaught exception
                    // handler instead of ending silently inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(java.lang.Thread.currentThread(), e);
                }
                return ;
            }
        });
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            // The intent names AppService_, so starting it runs the onCreate above.
            super(context, AppService_.class);
        }
    }

}
