/*
 * Completes BerichtenActivity by injecting its services and binding its views. onCreate runs init_
 * while this activity's OnViewChangedNotifier is the current one, so init_ registers the activity
 * on that notifier. It then inflates the layout; each setContentView overload fires the notifier,
 * and onViewChanged looks up the views, wires the send button and calls onAfterViews.
 * refreshComplete is posted through a main-looper Handler so that data callbacks touch the views
 * on the UI thread. IntentBuilder_ starts the activity from a Context or either kind of Fragment.
 */
package tmc.taxiid.partner.activities;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import tmc.taxiid.partner.R;
import tmc.taxiid.partner.data.Driver_;
import tmc.taxiid.partner.services.DataService_;
import tmc.taxiid.partner.services.LoginManager_;
import tmc.taxiid.partner.services.RestService_;

public final class BerichtenActivity_
    extends BerichtenActivity
    implements OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so anything posted runs on the UI thread whichever thread posts
     * it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this activity's notifier current and returns the one it replaced;
        // that one is restored after super.onCreate so other screens keep their own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the notifier swap is undone; the setContentView override below then fires
        // onViewChanged.
        setContentView(R.layout.activity_berichten);
    }

    private void init_(Bundle savedInstanceState) {
        // The driver preferences and the three service singletons are ready before any view
        // callback can use them.
        mDriver = new Driver_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mDataService = DataService_.getInstance_(this);
        mRestService = RestService_.getInstance_(this);
        mLoginManager = LoginManager_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Passes findViewById as the view source, so onViewChanged reads views from the content
        // just set.
        onViewChangedNotifier_.notifyViewChanged(this::findViewById);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this::findViewById);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this::findViewById);
    }

    /**
     * The three intent factories return a builder for a Context, a platform Fragment or a support
     * Fragment; the fragment variants remember the fragment for startForResult.
     */
    public static BerichtenActivity_.IntentBuilder_ intent(Context context) {
        return new BerichtenActivity_.IntentBuilder_(context);
    }

    public static BerichtenActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new BerichtenActivity_.IntentBuilder_(fragment);
    }

    public static BerichtenActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragmentSupport) {
        return new BerichtenActivity_.IntentBuilder_(fragmentSupport);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles back by hand only when the value from SdkVersionHelper.getSdkInt() is below 5; a repeated
        // back key is ignored so one hold closes only once.
        if (org.androidannotations.api.SdkVersionHelper.getSdkInt() < 5) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (event.getRepeatCount() == 0) {
                        onBackPressed();
                    }
                    break;
                default:
                    break;
            }
        }
        // super.onKeyDown runs in every case, including after the manual onBackPressed.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id yields null, while a view of another type throws ClassCastException at the
        // cast.
        mListViewSwipe = ((SwipeRefreshLayout) hasViews.findViewById(R.id.listViewSwipe));
        inputText = ((EditText) hasViews.findViewById(R.id.inputText));
        txtNoMessages = ((TextView) hasViews.findViewById(R.id.txtNoMessages));
        btnSend = ((Button) hasViews.findViewById(R.id.btnSend));
        typeBericht = ((TextView) hasViews.findViewById(R.id.typeBericht));
        textHistorie = ((TextView) hasViews.findViewById(R.id.textHistorie));
        mListView = ((ListView) hasViews.findViewById(R.id.listView));
        // The click listener is only attached when the layout actually has a send button.
        if (btnSend!= null) {
            btnSend.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BerichtenActivity_.this.sendMessage();
                }

            });
        }
        // Called last so every view field is assigned before onAfterViews uses them; it runs again
        // on each setContentView call.
        onAfterViews();
    }

    @Override
    public void refreshComplete() {
        // Defers the base refreshComplete to the main thread, because DataListener callbacks may
        // arrive from other threads.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                BerichtenActivity_.super.refreshComplete();
            }
        });
    }

    public static class IntentBuilder_
        extends org.androidannotations.api.builder.ActivityIntentBuilder<BerichtenActivity_.IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, BerichtenActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), BerichtenActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), BerichtenActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * A support fragment takes precedence over a platform fragment, and both over the context,
         * so the result is delivered to that fragment's onActivityResult.
         */
        @Override
        public void startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode);
                } else {
                    super.startForResult(requestCode);
                }
            }
        }

    }

}
