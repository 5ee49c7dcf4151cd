/*
 * Builds and wires the one shared LoginManager. The first getInstance_ call creates it on the
 * application context and fills its driver, preferences, context and REST service fields, and
 * later calls return that same instance.
 */
package tmc.taxiid.partner.services;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

import tmc.taxiid.partner.data.Driver_;
import tmc.taxiid.partner.data.Preferences_;

public final class LoginManager_
    extends LoginManager
{

    private Context context_;
    private static LoginManager_ instance_;

    private LoginManager_(Context context) {
        context_ = context;
    }

    public static LoginManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Keeping only the application context means the long-lived instance holds no
            // activity.
            instance_ = new LoginManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mDriver = new Driver_(context_);
        mPref = new Preferences_(context_);
        mContext = context_;
        mRestService = (RestService_.getInstance_(context_));
    }

}
