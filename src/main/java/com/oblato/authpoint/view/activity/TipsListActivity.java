/*
 * Lists the tips in a RecyclerView through ModePresenter. closeView installs the layout manager,
 * the TipAdapter and a touch listener that sends the tapped position to setProgress. resetProgress
 * and updateProgress both open TipsActivity for a given position. The position travels as an
 * Intent extra keyed by the title_tips string, which is the key TipsActivity reads.
 */
package com.oblato.authpoint.view.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oblato.authpoint.R;
import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.adapter.TipAdapter;
import com.oblato.authpoint.presenter.ModePresenter;
import com.oblato.authpoint.presenter.ProgressDialogView;
import com.oblato.authpoint.view.component.RecyclerItemClickListener;

/**
 * Screen that displays a list of tips.
 * When the user selects one item, the detail of the tip chosen is opened.
 */
public class TipsListActivity extends BaseActivity implements ViewContract.ModeView {


    private RecyclerView rv_tips;
    private TipAdapter adapter;

    private ProgressDialogView presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tips_list);

        initViews();

    }

    public void initViews() {

        setupToolbar(getString(R.string.title_tips), true, false);

        rv_tips = findViewById(R.id.rv_all_tips);
        // rv_tips is assigned before the presenter is created, because closeView, a view method,
        // uses it.
        rv_tips.setNestedScrollingEnabled(false);

        presenter = new ModePresenter(this);
        presenter.dismiss();

    }

    // region inline interfaces

    @Override
    public void closeView() {

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_tips.setLayoutManager(linearLayoutManager);

        adapter = new TipAdapter(this);
        rv_tips.setAdapter(adapter);

        rv_tips.addOnItemTouchListener(new RecyclerItemClickListener(this, rv_tips, (view, position) -> {

            // The tap only reports the position to the presenter, and this listener opens nothing
            // itself.
            presenter.setProgress(position);
        }));
    }

    @Override
    public void resetProgress(int position) {
        openTip(position);
    }

    @Override
    public void updateProgress(int nextView) {
        openTip(nextView);
    }

    private void openTip(int nextView) {

        Intent intent = new Intent(this, TipsActivity.class);
        // The key is built from R.string.title_tips here and in TipsActivity, so both sides must
        // keep using the same string.
        intent.putExtra(getString(R.string.title_tips), nextView);
        startActivity(intent);
    }
    // endregion inline interfaces
}
