package edu.sellania.its.gateway.oauth;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.orhanobut.logger.Logger;

/**
 * Watches the login WebView and hands the authorization code to OAuthLogin.
 */
public class OAuthWebViewClient extends WebViewClient {

    public static final int SUCCESS = 0;
    private static final String ACCESS_DENIED = "access_denied";
    private final LoginCallback callback;

    public OAuthWebViewClient(LoginCallback callback) {
        this.callback = callback;
    }

    /**
     * Parse the URL once it's loaded to see whether it's the login page or
     * access_denied page. Also parses the URL for the temporary code that is
     * used to get the access token.
     */
    @Override
    public void onPageFinished(WebView view, String url) {

        String serviceAPICode = null;
        // Stays 1 for pages that are neither a denial nor a redirect carrying a code, such as the
        // login form.
        int status = 1;

        if (url.contains(ACCESS_DENIED)) {
            Logger.d("User has denied API access");
            status = -4; //or another error code to indicate revoked API access
        } else if (url.contains("code=")) {
            String[] urlParts = url.split("=|&");
            int i = 0;
            for (String part : urlParts) {
                if (part.endsWith("code")) {
                    i++;
                    serviceAPICode = urlParts[i];
                    status = SUCCESS;
                }
                i++;
            }
        }
        OAuthLogin.serviceAPICode = serviceAPICode;
        callback.onLogin(status);
    }

    /**
     * Just a wrapper, currently.
     *
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

        callback.startedLogin();

    }

}
