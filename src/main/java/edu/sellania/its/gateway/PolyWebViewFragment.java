package edu.sellania.its.gateway;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a web page. Arguments: "actionBarTitle" (the title), "webviewURL" (the page) and the
 * optional "enableJavaScript" (default false).
 */
public class PolyWebViewFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.fragment_web, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        WebView webView = (WebView) view.findViewById(R.id.webview);
        // Links open in this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(getArguments().getBoolean("enableJavaScript", false));
        webView.loadUrl(getArguments().getString("webviewURL"));
    }

    @Override
    public String getFragmentTitle() {
        return getArguments().getString("actionBarTitle");
    }
}
