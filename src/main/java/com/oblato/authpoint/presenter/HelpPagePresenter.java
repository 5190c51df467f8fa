package com.oblato.authpoint.presenter;

import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.oblato.authpoint.R;
import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.util.AppUtils;

/**
 * Presenter for the help page.
 * Only allows navigation to local files.
 * Manages localized help page loading.
 */
public class HelpPagePresenter implements PinValidator {
    private ViewContract.HelpPageContract webView;
    private String helpUrl;

    /**
     * Initializes help page presenter with web view reference.
     *
     * @param webView Web view for displaying help content
     */
    public HelpPagePresenter(ViewContract.HelpPageContract webView) {
        this.webView = webView;
    }

    /**
     * Creates version-specific WebViewClient implementation.
     * Handles platform differences in URL loading between API 24+ and earlier versions.
     *
     * @return Configured WebViewClient for current platform
     */
    private WebViewClient createClient() {
        // API 24 added the WebResourceRequest overload; older platforms call only the String
        // version.
        if (Build.VERSION.SDK_INT >= 24) {
            return new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // Returning true means the WebView never navigates on its own. URLs with the
                    // file scheme are loaded explicitly, and all others are dropped.
                    if (request.getUrl().getScheme().equals(AppUtils.getString2(R.string.file))) {
                        // Allows navigation to file folder
                        view.loadUrl(request.getUrl().toString());
                    }
                    // Disables navigation to external destinations
                    return true;
                }
            };
        }
        else return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (Uri.parse(url).getScheme().equals(AppUtils.getString2(R.string.file))) {
                    // Allows navigation to file folder
                    view.loadUrl(url);
                }
                // Disables navigation to external destinations
                return true;
            }
        };
    }

    /** Loads the localized help index and remembers the default help page. */
    @Override
    public void onCancel() {
        // isValid compares against helpUrl, which is set only here, so this method must run before
        // isValid.
        String locale = AppUtils.getString2(R.string.app_lang);
        String name = AppUtils.getStringFormatted(R.string.default_help_page, locale);
        // Both paths are built as help_folder + locale + separator + name + extension; only the
        // file name differs between them.
        helpUrl = AppUtils.getString2(R.string.help_folder)+locale+
                AppUtils.getString2(R.string.string_folder_separator)+name+AppUtils.getString2(R.string.html_extension);

        String unique = AppUtils.getString2(R.string.index);
        String url = AppUtils.getString2(R.string.help_folder)+locale+
                AppUtils.getString2(R.string.string_folder_separator)+unique+AppUtils.getString2(R.string.html_extension);
        webView.loadPage(url,createClient());
    }

    /**
     * Checks whether the given page differs from the default help page.
     *
     * @param newLabel URL to check
     * @return true if the URL is not the default help page
     */
    @Override
    public boolean isValid(String newLabel) {
        // This is an exact, case-sensitive string comparison.
        return !helpUrl.equals(newLabel);
    }
}
