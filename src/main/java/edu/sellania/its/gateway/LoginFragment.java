package edu.sellania.its.gateway;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.orhanobut.logger.Logger;

import edu.sellania.its.gateway.navigationschema.FragmentBackStack;
import edu.sellania.its.gateway.newfeatures.NewFeaturesFragment;
import edu.sellania.its.gateway.oauth.LoginCallback;
import edu.sellania.its.gateway.oauth.OAuthLogin;
import edu.sellania.its.gateway.oauth.OAuthWebViewClient;
import edu.sellania.its.gateway.oauth.TokenRequestTask;

public class LoginFragment extends BaseFragment implements LoginCallback {

    private WebView loginWebView;
    /**
     * Guards onLogin so the access token request starts at most once per fragment instance.
     */
    private boolean requestCodeHandled;

    public LoginFragment() {
        requestCodeHandled = false;
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // creates login window
        progressDialog.setCancelable(true);

        // checks for a valid connection
        if (getApplication().isOnline()) {
            progressDialog.show();

            // checks if already logged in
            checkSavedToken(rootView);
        } else {
            // With no connection the fragment closes right away and the login page is never
            // loaded.
            displayMessage("Connection Error - No network connection");
            finishFragment();
        }
    }

    @Override
    public String getFragmentTitle() {
        return "Log In";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.cplogin, container, false);
    }

    @Override
    public FragmentBackStack.FragmentType getFragmentType(Object source) {
        // Keeps the base type, except that login opened from NewFeaturesFragment is treated as top
        // level.
        FragmentBackStack.FragmentType result = super.getFragmentType(source);

        if (source instanceof NewFeaturesFragment) {
            result = FragmentBackStack.FragmentType.TOP_LEVEL;
        }

        return result;
    }

    /**
     * Checks if the user is already logged in with saved credentials, then
     * calls necessary LoginTask
     * @param rootView
     */
    private void checkSavedToken(View rootView) {
        if (OAuthLogin.isLoggedIn(parentActivity)) {
            // Loads the saved token with this fragment as the callback, then closes without
            // showing the web login.
            OAuthLogin.getSavedToken(this);

            // displays return message
            displayMessage("You are currently logged in.");
            // finish
            finishFragment();
        } else {
            // no credential currently exists, need to request authorization
            // credentials
            userLogin(rootView);
        }
    }

    /**
     * Log the user in if they haven't been saved previously
     * @param rootView
     */
    private void userLogin(View rootView) {
        try {
            progressDialog.show();

            // get webView
            loginWebView = (WebView) rootView.findViewById(R.id.webview_login);
            WebSettings webSettings = loginWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);

            // load the authorization URL
            final String authUrl = OAuthLogin.getLoginUrl();
            loginWebView.loadUrl(authUrl);

            // OAuthWebViewClient is given this fragment as its callback for page events.
            loginWebView.setWebViewClient(new OAuthWebViewClient(this));
            // The dialog is hidden once loading has started. startedLogin shows it again for any
            // page other than the credential form.
            progressDialog.hide();
        } catch (Exception e) {
            // Any failure while setting up the WebView clears cookies and shows the credentials
            // error dialog.
            e.printStackTrace();
            // clear cookies to attempt to fix this error
            OAuthLogin.clearCookies(parentActivity);
            // throw up an error, and return to login screen
            errorDialog(parentActivity);
        }
    }

    /**
     * Display an error dialog if provided credentials are incorrect
     * @param c context passed in
     */
    protected static void errorDialog(Context c) {
        // Static so it can be shown from any Context. The dialog only informs the user and offers
        // nothing but dismissal.
        new MaterialDialog.Builder(c)
            .title("Connection Error")
            .content("Your entered credentials did not match your portal login")
            .positiveText("OK")
            .show();
    }

    /**
     * Any login task checks should be placed here.  Will only show if a token request hasn't happened yet.
     * @param state -> request response, as defined in LoginCallback
     */
    public void onLogin(int state) {
        progressDialog.hide();
        Logger.d("on login");
        // State -4 clears cookies and opens the welcome page. State 0 hides the WebView and starts
        // the token request. Any other state only hides the dialog.
        if (state == -4) {
            // get way past cplogin, clearing cookies to allow users to log out
            // cleanly
            OAuthLogin.clearCookies(parentActivity);
            parentActivity.getBackStack().add(new WelcomeFragment(), this);
        } else if (state == OAuthWebViewClient.SUCCESS) {
            // make loginWebView invisible, so that the user can view the
            // progress dialog
            loginWebView.setVisibility(View.GONE);

            // run this once, otherwise we get infinite requestTokens...
            if (!requestCodeHandled) {
                // request "repeat" bit, so that the screen doesn't go infinite
                requestCodeHandled = true;

                /*
                 * Login and access token requests both come from the same
                 * page, so cookies are cleared before the access token
                 * request is made.
                 */
                OAuthLogin.clearCookies(parentActivity);

                TokenRequestTask accessRequest = new TokenRequestTask(this);
                accessRequest.execute();
            }
        }
    }

    /**
     * Anything that needs check again should be checked here
     */
    public void startedLogin() {
        // getUrl can be null before the first page loads, so the check below tests for null first.
        Logger.d("Loading: " + loginWebView.getUrl());
        // spring_cas_security_check is the trigger for when the user is
        // currently entering their credentials
        if ((loginWebView.getUrl() != null) && ((loginWebView.getUrl().contains("spring_cas_security_check")))) {
            // Hidden only on the credential page so it does not cover the form; every other page
            // shows it as loading.
            progressDialog.hide();
        } else {
            progressDialog.show();
        }
    }

    /**
     * Handle a new credential being created
     */
    public void onCreateSellaniaCredential() {
        Logger.d("finished log in");

        // lastErrorCode is a static flag read after the credential request. Each error case shows a
        // message and closes the fragment, and any other value counts as success.
        switch (OAuthLogin.lastErrorCode) {
            case NULL_RET:
                Logger.e("Personal Info Request returned NULL");
                displayMessage("Campus Server error occurred, please try again later");
                finishFragment();
                break;
            case NO_NETWORK_CONN:
                Logger.e("Personal Info Request returned NO_NETWORK_CONN");
                displayMessage("Connection Error - No network connection");
                finishFragment();
                break;
            case INVALID_TOKEN:
                Logger.e("Personal Info Request returned INVALID_TOKEN");
                displayMessage("You have revoked access to this device from your portal, please login again");
                finishFragment();
                break;

            default:
                Logger.d("RefreshToken Verified");
                Logger.d("Continuing with PortalInfoRetrieval..."); // DEBUG
                // Milliseconds are divided by 1000 for logging, dropping any fraction.
                Logger.d("Access Token Expires In: " + (OAuthLogin.getCredential().getExpirationTimeMilliseconds() / 1000) + " seconds");

                // display return message
                Logger.d("TOKEN SUCCESSFULLY CREATED!");
                displayMessage("You have successfully logged in");
                // finish
                finishFragment();
        }
    }

}
