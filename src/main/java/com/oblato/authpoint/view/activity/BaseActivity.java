/*
 * Base class for the app's screens, implementing the shared ViewContract calls that presenters use
 * to show dialogs, snackbars, progress and errors. Each instance opens one Realm on the first
 * getRealm call, keeps it for its lifetime and closes it in onDestroy. A Presentable passed in the
 * launching intent is read in onCreate, bound to this activity in the next onStart, then dropped.
 * Message, action-dialog and error calls are posted with runOnUiThread, so presenters may call
 * them from worker threads. Toolbar setup expects the layout to contain the toolbar, title and
 * logo views.
 */
package com.oblato.authpoint.view.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.PersistableBundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.snackbar.Snackbar;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import com.oblato.authpoint.R;
import com.oblato.authpoint.contract.SnackbarHelper;
import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.infrastructure.TokenRepository;
import com.oblato.authpoint.model.Presentable;
import com.oblato.authpoint.service.ErrorReporter;
import com.oblato.authpoint.service.Messages;
import com.oblato.authpoint.service.PushTransactionAuthenticator;
import com.oblato.authpoint.util.AppUtils;
import com.oblato.authpoint.util.Constants;
import com.oblato.authpoint.util.Navigator;
import com.oblato.authpoint.util.PermissionHelper;

public abstract class BaseActivity extends AppCompatActivity implements ViewContract {
  /**
   * Opened on the first getRealm call and reset to null in onDestroy, so one instance serves the
   * activity from creation to destruction.
   */
  private io.realm.Realm realm;
  /**
   * Set from the launching intent during onCreate and consumed once in onStart.
   */
  private Presentable pendingPresentable;
  /**
   * Kept so showProgressDialog can skip creating a second dialog while one is showing, and so
   * dismissProgressDialog knows which dialog to close.
   */
  private Dialog progressDialog;

  /**
   * Only an extra that is a Presentable is kept. A missing intent, a missing extra or another
   * Parcelable type leaves pendingPresentable unchanged.
   */
  private void handleIntentPresentable() {
    Intent intent = getIntent();
    if (intent != null) {
      Parcelable parcel = intent.getParcelableExtra(Constants.EXTRA_PRESENTABLE);
      if (parcel != null && parcel instanceof Presentable) pendingPresentable = (Presentable) parcel;
    }
  }

  @Override public void showDialogWithAction(String message, View.OnClickListener listener) {
    runOnUiThread(() -> Navigator.showDialogWithListener(this, message, listener));
  }

  /**
   * Uses the fragment's simple class name as its tag. A dialog of the same class that is already
   * shown is dismissed before the new one appears, while dialogs of different classes can stack.
   */
  @Override public void showDialogFragment(DialogFragment dialogFragment) {
    String tag = dialogFragment.getClass().getSimpleName();
    FragmentManager fragmentManager = getSupportFragmentManager();
    Fragment previous = getSupportFragmentManager().findFragmentByTag(tag);
    if (previous != null) ((DialogFragment) previous).dismiss();
    fragmentManager.beginTransaction().addToBackStack(null);
    dialogFragment.show(fragmentManager, tag);
  }

  @Override public io.realm.Realm getRealm() {
    if (realm == null) {
      realm = TokenRepository.openRealm();
    }

    return realm;
  }

  public void setupToolbarWithoutTitle() {
    setupToolbar("", false, false);
  }

  /**
   * An empty title hides the title view and leaves the logo layout as laid out. Any other title
   * hides the logo and shows the text, centered when centerTitle is true. The title must not be
   * null, because equals is called on it. The action bar's own title is turned off so only the
   * custom title view shows.
   */
  public void setupToolbar(String toolbarTitle, boolean showBackButton, boolean centerTitle) {
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    TextView toolbarTitleView = (TextView) findViewById(R.id.toolbarTitle);
    LinearLayout dbLogoLayout = (LinearLayout) findViewById(R.id.dbLogoLayout);
    if (toolbarTitle.equals("")) {
      toolbarTitleView.setVisibility(View.GONE);
    } else {
      dbLogoLayout.setVisibility(View.GONE);
      if (centerTitle) {
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        toolbarTitleView.setLayoutParams(layoutParams);
      }
      toolbarTitleView.setVisibility(View.VISIBLE);
      toolbarTitleView.setText(toolbarTitle);
    }
    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayShowTitleEnabled(false);
      getSupportActionBar().setDisplayHomeAsUpEnabled(showBackButton);
    }
  }

  /**
   * Wrapping the base context with ViewPump lets its inflation interceptors act on every view this
   * activity inflates.
   */
  @Override protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
  }

  /**
   * Needs a focused view for its window token. With no focus or no input service it does nothing.
   */
  public void hideKeyboard() {
    View focused = getCurrentFocus();
    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    if (focused != null && inputManager != null) inputManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
  }

  public void launchIntent(Intent intent) {
    startActivity(intent);
  }

  @Override public void showMessage(String message) {
    runOnUiThread(() -> Navigator.showDialog(this, message));
  }

  /**
   * Takes a string resource id. Returns early while a dialog is still showing, so repeated calls
   * do not stack dialogs.
   */
  public void showProgressDialog(int message) {
    if (progressDialog != null && progressDialog.isShowing()) return;
    progressDialog = SnackbarHelper
      .createResponseDialog(this, AppUtils.getString(message))
      .show();
  }

  /**
   * The snackbar lasts 5000 milliseconds and spans the full width with no padding. It shows up to
   * five centered lines with a notification icon. The primary bold font is loaded from assets on
   * every call.
   */
  @Override public void showSnackbar(String message) {
    Snackbar mySnackbar = Snackbar.make(findViewById(android.R.id.content), message, 5000);
    View snackbarView = mySnackbar.getView();
    snackbarView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
    snackbarView.setPadding(0, 0, 0, 0);
    Typeface tf1 = Typeface.createFromAsset(getResources().getAssets(),
      getString(R.string.font_primary_bold));
    TextView dismiss = (TextView) snackbarView.findViewById(R.id.snackbar_action);
    dismiss.setTextColor(getResources().getColor(R.color.white));
    dismiss.setTypeface(tf1);
    TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
    textView.setMaxLines(5);
    textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_notification, 0, 0, 0);
    textView.setGravity(Gravity.CENTER);
    textView.setCompoundDrawablePadding(10);
    textView.setTypeface(tf1);
    mySnackbar.show();
  }

  /**
   * Handles request code 4001 only when it returns RESULT_OK with extras and the current layout
   * contains main_view. In that case the pending push transaction is cleared and, if the message
   * id extra differs from the -1000 default, its message is shown as a snackbar.
   */
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 4001 && data != null && data.getExtras() != null
      && resultCode == RESULT_OK && findViewById(R.id.main_view) != null) {
      PushTransactionAuthenticator.clearPendingTransaction(getApplicationContext());
      int messageId = data.getIntExtra(Constants.EXTRA_MESSAGE_ID, -1000);
      if (messageId != -1000) {
        showSnackbar(Messages.getMessage(this, messageId));
      }
    }
  }

  /**
   * Android calls this overload only for activities set to persist across restarts. It repeats the
   * Realm and presentable setup of the other onCreate.
   */
  @Override public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
    super.onCreate(savedInstanceState, persistentState);
    getRealm();
    handleIntentPresentable();
  }

  /**
   * Closing and clearing the field means a getRealm call after destruction opens a new Realm
   * rather than returning a closed one.
   */
  @Override protected void onDestroy() {
    super.onDestroy();
    if (realm != null) {
      realm.close();
      realm = null;
    }
  }

  /**
   * The toolbar's up arrow, enabled through setupToolbar's showBackButton, behaves like the back
   * button.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == android.R.id.home) {
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Only the first requested permission is passed on. An empty result array, as when the request
   * is interrupted, is ignored.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
    int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (grantResults.length > 0) {
      PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions[0]);
    }
  }

  /**
   * Binding here, after onCreate, means the content views that subclasses set in their onCreate
   * already exist. Clearing the field stops a rebind on later starts.
   */
  @Override protected void onStart() {
    super.onStart();
    if (pendingPresentable != null) {
      pendingPresentable.bind(this);
      pendingPresentable = null;
    }
  }

  public void dismissProgressDialog() {
    SnackbarHelper.dismissDialog(this, progressDialog);
  }

  /**
   * Any Throwable from building the alert is logged instead of propagating out of the UI-thread
   * runnable.
   */
  @Override public void showError(String message, View.OnClickListener listener) {
    runOnUiThread(() -> {
      try {
        Navigator.showAlertWithListener(this, message, listener);
      } catch (Throwable t) {
        ErrorReporter.logThrowable(t);
      }
    });
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getRealm();
    handleIntentPresentable();
  }

  /**
   * getContext, getActivity and getHostActivity all return this activity, giving presenters one
   * object for each role.
   */
  @Override public Context getContext() {
    return this;
  }

  @Override public Activity getActivity() {
    return this;
  }

  @Override public Activity getHostActivity() {
    return this;
  }

  /**
   * The snackbar stays until it is dismissed or its OK action runs the listener.
   */
  @Override public void showActionSnackbar(String message, View.OnClickListener listener) {
    Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE);
    snackbar.setAction(android.R.string.ok, listener);
    SnackbarHelper.show(snackbar);
  }
}
