package com.oblato.authpoint.view.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.oblato.authpoint.R;
import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.presenter.HelpPagePresenter;

/**
 * Local help pages in a WebView. Back goes to the previous page until the default help page is
 * shown, then leaves the screen.
 */
public class HelpActivity extends BaseActivity implements ViewContract.HelpPageContract {
    private WebView webView;
    private HelpPagePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setupToolbar(getString(R.string.title_help), true, false);
        webView = findViewById(R.id.wv_help);
        presenter = new HelpPagePresenter(this);
        presenter.onCancel();
    }

    @Override
    public void loadPage(String url, WebViewClient webViewClient) {
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setAllowFileAccess(true);
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack() && presenter.isValid(webView.getUrl())) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
