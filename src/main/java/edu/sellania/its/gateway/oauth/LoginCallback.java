package edu.sellania.its.gateway.oauth;

/**
 * Receives login progress from OAuthWebViewClient and completion from TokenRequestTask.
 */
public interface LoginCallback {

    /**
     * Login started
     */
    void startedLogin();

    /**
     * Login completed
     */
    void onLogin(int status);

    /**
     * A SellaniaCredential was just instantiated with results in background
     */
    void onCreateSellaniaCredential();
}
