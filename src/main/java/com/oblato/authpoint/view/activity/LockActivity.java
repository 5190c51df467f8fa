/*
 * Shows the PIN and PUK dialogs that guard tokens, for screens that must lock them. Each show
 * method builds a dialog fragment from the request id, token and listener and passes it to
 * showDialogFragment. That call replaces any dialog of the same class already showing. Window
 * protection is toggled through keepScreenOn and clearKeepScreenOn.
 */
package com.oblato.authpoint.view.activity;

import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.adapter.TokenEventListener;
import com.oblato.authpoint.model.AccountConfig;
import com.oblato.authpoint.model.ChangeType;
import com.oblato.authpoint.service.CountdownController;
import com.oblato.authpoint.view.fragment.DisablePinFragment;
import com.oblato.authpoint.view.fragment.ExceededAttemptsFragment;
import com.oblato.authpoint.view.fragment.RegisterPinFragment;
import com.oblato.authpoint.view.fragment.ValidatePinFragment;
import com.oblato.authpoint.view.fragment.ValidatePukFragment;

public abstract class LockActivity extends BaseActivity
    implements ViewContract.LockView {

  @Override public void showDisablePin(int requestId, AccountConfig tokenToDelete,
      TokenEventListener listener) {
    DialogFragment disablePinFragment = new DisablePinFragment(requestId, tokenToDelete, listener);
    showDialogFragment(disablePinFragment);
  }

  /**
   * Sets FLAG_SECURE, which keeps the window contents out of screenshots and off non-secure
   * displays until clearKeepScreenOn removes it.
   */
  @Override public void keepScreenOn() {
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
  }

  @Override
  public void showValidatePin(int requestCode, AccountConfig tokenToValidate, TokenEventListener listener) {
    // While the countdown controller reports any pending count in this activity's Realm, the
    // exceeded-attempts dialog with VALIDATE is shown instead of PIN entry. For example, a count
    // of 1 blocks entry and a count of 0 allows it.
    if (CountdownController.getInstance().countPending(getRealm()) > 0) {
      DialogFragment fragment = new ExceededAttemptsFragment(requestCode, tokenToValidate, listener, ChangeType.VALIDATE);
      showDialogFragment(fragment);
    } else {
      DialogFragment validatePinFragment = new ValidatePinFragment(requestCode, tokenToValidate, listener);
      showDialogFragment(validatePinFragment);
    }
  }

  @Override public void clearKeepScreenOn() {
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
  }

  @Override public void showRegisterPin(int requestId, AccountConfig tokenToProtect,
      TokenEventListener listener) {
    DialogFragment fragment = new RegisterPinFragment(requestId, tokenToProtect, listener);
    showDialogFragment(fragment);
  }

  @Override public void showValidatePuk(int requestId, AccountConfig tokenToValidate,
      TokenEventListener listener) {
    DialogFragment fragment = new ValidatePukFragment(requestId, tokenToValidate, listener);
    showDialogFragment(fragment);
  }

  @Override public void showExceededAttempts(int requestId, AccountConfig tokenToDelete,
      TokenEventListener listener, ChangeType changeType) {
    DialogFragment fragment = new ExceededAttemptsFragment(requestId, tokenToDelete, listener,
        changeType);
    showDialogFragment(fragment);
  }
}
