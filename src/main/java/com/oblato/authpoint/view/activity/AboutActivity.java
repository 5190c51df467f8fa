/*
 * Shows the about screen: the layout is set, the toolbar gets the about title with a back button,
 * and an AboutPresenter is given this view, whose setVersion and setReleaseDate write into two
 * text views.
 */
package com.oblato.authpoint.view.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.oblato.authpoint.R;
import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.presenter.AboutPresenter;

public class AboutActivity extends BaseActivity implements ViewContract.AboutView {

    private TextView versionView, releaseDateView;

    @Override
    public void setReleaseDate(String value) {
        releaseDateView.setText(value);
    }

    @Override
    public void setVersion(String value) {
        versionView.setText(value);
    }

    /**
     * Runs after setContentView so findViewById can find both text views. The presenter is created
     * last because the setters it may call dereference those fields.
     */
    public void initViews() {
        setupToolbar(getString(R.string.title_about), true, false);
        versionView = findViewById(R.id.textView_version_value);
        releaseDateView = findViewById(R.id.textView_release_date);
        AboutPresenter presenter = new AboutPresenter(this);
        presenter.onDismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        initViews();
    }
}
