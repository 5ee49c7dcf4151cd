/*
 * Lazily creates one process-wide MarkerManager bound to the application context and takes its
 * REST and login services from their own getInstance_ singletons. While the instance is built, the
 * view-change notifier is replaced with null, and the previous one is restored afterwards.
 */
package tmc.taxiid.partner.map;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

import tmc.taxiid.partner.services.LoginManager_;
import tmc.taxiid.partner.services.RestService_;

public final class MarkerManager_
        extends MarkerManager {

    private Context context_;

    private MarkerManager_(Context context) {
        context_ = context;
    }

    public static MarkerManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Keeps the application context rather than the caller's, since the instance outlives
            // any single activity.
            instance_ = new MarkerManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mRestService = RestService_.getInstance_(context_);
        mLoginManager = LoginManager_.getInstance_(context_);
    }

    private static MarkerManager_ instance_;

}
