/*
 * Shows the help pages in a WebView filling the screen, at an address that ends with the user's
 * language. A loader is shown in onPostCreate and hidden in onPageFinished, and a load error shows
 * a toast.
 */
package tmc.taxiid.partner.activities;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import tmc.taxiid.partner.BaseActivity;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.services.LoginManager;
import tmc.taxiid.partner.services.LoginManager_;

public class HelpActivity extends BaseActivity {

    private WebView mWebView;
    private FrameLayout mContainer;

    /**
     * Must be set before onCreate runs, since onCreate reads the language from it. HelpActivity_
     * assigns it in init_.
     */
    Preferences_ mPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContainer = new FrameLayout(this);

        mWebView = new WebView(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The stored language preference is used when it is set; otherwise the device language
        // from LoginManager is used.
        mWebView.loadUrl("https://support-center.example/hc/" + mPref.language().getOr(LoginManager.getDeviceLang(getApplicationContext())));
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // A failed load shows a short toast.
                Toast.makeText(HelpActivity.this, "Kan help niet laden", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                getLoaderView().hideAll(HelpActivity.this);
            }
        });
        mContainer.addView(mWebView, params);

        setContentView(mContainer, params);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to this screen after a logout closes it.
        if (!LoginManager_.getInstance_(this).isLoggedIn()) {
            finish();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // onPostCreate runs after onCreate, so the loader appears once loading has begun, and
        // onPageFinished takes it down.
        getLoaderView().show(this, "web");
    }
}
