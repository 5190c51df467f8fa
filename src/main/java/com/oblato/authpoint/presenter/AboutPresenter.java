/*
 * Fills the about screen each time the dismiss callback fires. It writes the app version, then
 * parses the release date string resource with one pattern and shows it in another pattern,
 * upper-cased. A parse or format failure is only logged, so the version is still set but the date
 * is not.
 */
package com.oblato.authpoint.presenter;

import com.oblato.authpoint.R;
import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.service.ErrorReporter;
import com.oblato.authpoint.util.AppUtils;
import com.oblato.authpoint.util.Constants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AboutPresenter implements DismissListener {
    private ViewContract.AboutContract view;

    public AboutPresenter(ViewContract.AboutContract view) {
        this.view = view;
    }

    @Override
    public void onDismiss() {
        String version = AppUtils.getAppVersion(this.view.getContext());
        this.view.setVersion(version);
        String date = this.view.getContext().getString(R.string.release_date);
        try {
            // Both formatters use the device's default locale, so month names follow the device
            // language.
            Date parsedDate = new SimpleDateFormat(Constants.RELEASE_DATE_PARSE, Locale.getDefault()).parse(date);
            this.view.setReleaseDate(new SimpleDateFormat(Constants.RELEASE_DATE_PATTERN, Locale.getDefault()).format(parsedDate).toUpperCase());
        } catch (Exception e) {
            ErrorReporter.logThrowable(e);
        }
    }
}
