/*
 * Base for the app's dialog fragments: it fulfils ViewContract by forwarding messages, alerts and
 * snackbars to Navigator or to the host activity, and it sets up each dialog window. The dialog is
 * made non-cancelable in onCreate, and onCreateView then gives it a transparent background, no
 * title and a back-key handler. Subclasses call super.onCreateView first and inflate their own
 * layout. Most forwards do nothing when the host lacks the needed type, and getRealm returns null
 * when there is no host.
 */
package com.oblato.authpoint.view.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.util.Navigator;
import com.oblato.authpoint.util.PermissionHelper;
import com.oblato.authpoint.view.activity.BaseActivity;

public class BaseDialogFragment extends DialogFragment implements ViewContract {
    /**
     * Dismiss the current DialogFragment
     */
    public void dismissDialog() {
        // Does nothing when there is no dialog or when it is not showing.
        if (getDialog() != null && getDialog().isShowing())
            getDialog().dismiss();
    }

    @Override
    public void showDialogWithAction(String message, View.OnClickListener listener) {
        Navigator.showDialogWithListener(getActivity(), message, listener);
    }

    /**
     * Configures DialogFragment to have no title
     */
    public void requestNoTitle() {
        // Window features have to be requested before the dialog's content is set, which is why
        // subclasses call this from onCreateView.
        Dialog dialog = getDialog();
        if (null != dialog && null != dialog.getWindow())
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Hides the keyboard when the done action is pressed on the given text field
     */
    public void setupEnterKeyHide(Activity activity, EditText editText) {
        // Returning false leaves the editor's own handling of the action in place.
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                editText.clearFocus();
                // Any view in the dialog works here, since only its window token is used.
                hideKeyboard(activity, getView());
            }
            return false;
        });
    }

    /**
     * get realm of the host activity, or null when there is none
     */
    @Override
    public io.realm.Realm getRealm() {
        // A host that does not implement ViewContract makes this cast throw.
        return getActivity() != null ? ((ViewContract) getActivity()).getRealm() : null;
    }

    /**
     * show message
     */
    @Override
    public void showMessage(String message) {
        Navigator.showDialog(getActivity(), message);
    }

    /**
     * get context for application
     */
    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public void showDialogFragment(DialogFragment fragment) {
        // Ignored when the host activity does not implement ViewContract.
        if (getActivity() instanceof ViewContract) {
            ((ViewContract) getActivity()).showDialogFragment(fragment);
        }
    }

    /**
     * Show snack bar
     */
    @Override
    public void showSnackbar(String message) {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showSnackbar(message);
        }
    }

    /**
     * Hide keyboard
     */
    public void hideKeyboard(Activity activity, View view) {
        InputMethodManager inputManager = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null, in which case the keyboard is left as it is.
        if (null != inputManager) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the dialog non-cancelable, back presses and outside touches no longer close it; the
        // key listener in onCreateView restores dismissal by the back key.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().setOnKeyListener((dialog, keyCode, event) -> {
                // Only the release of the back key acts, so one press dismisses once; the
                // press-down event is left unhandled.
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && (event.getAction() == KeyEvent.ACTION_UP)) {
                    dismissDialog();
                    return true;
                }
                return false;
            });
        }
        // The default Fragment implementation returns no view here, so subclasses inflate their
        // own layout.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Handle different types of permission requests
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request arrives with empty results and is skipped; otherwise only the
        // first permission is passed on.
        if (grantResults.length > 0) {
            PermissionHelper.onRequestPermissionsResult(getActivity(), requestCode, permissions[0]);
        }
    }

    /**
     * Show info
     */
    @Override
    public void showError(String message, View.OnClickListener listener) {
        Navigator.showAlertWithListener(getActivity(), message, listener);
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public void showActionSnackbar(String message, View.OnClickListener listener) {
        if (getActivity() instanceof ViewContract) {
            ((ViewContract) getActivity()).showActionSnackbar(message, listener);
        }
    }
}
