/*
 * Fragment base that meets ViewContract by passing dialogs and alerts to Navigator with the host
 * activity. Snackbars and nested dialogs go to the host itself when it has the needed type. It
 * keeps the context received in onAttach and returns it from getContext.
 */
package com.oblato.authpoint.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.util.Navigator;
import com.oblato.authpoint.view.activity.BaseActivity;

public class BaseFragment extends Fragment implements ViewContract {
    /**
     * Set in onAttach and never cleared here, so it is null before the first attach.
     */
    private Context context;

    /**
     * Show dialog with listener passed into it
     * @param string message
     * @param listener listener passed into parent dialog function
     */
    @Override
    public void showDialogWithAction(String string, View.OnClickListener listener) {
        Navigator.showDialogWithListener(getActivity(), string, listener);
    }

    /**
     * get realm of the host activity
     */
    @Override
    public io.realm.Realm getRealm() {
        // Casts without checks: a missing host, or one that does not implement ViewContract, makes
        // this throw.
        return ((ViewContract) getActivity()).getRealm();
    }

    /**
     * Show message
     */
    @Override
    public void showMessage(String message) {
        Navigator.showDialog(getActivity(), message);
    }

    /**
     * Show info
     */
    @Override
    public void showError(String message, View.OnClickListener listener) {
        Navigator.showAlertWithListener(getActivity(), message, listener);
    }

    /**
     * get context stored in onAttach method
     */
    @Override
    public Context getContext() {
        // Unlike the base Fragment method, this keeps returning the stored context after detach.
        return context;
    }

    @Override
    public void showDialogFragment(DialogFragment fragment) {
        // Silently ignored when the host is not a ViewContract.
        if (getActivity() instanceof ViewContract) {
            ((ViewContract) getActivity()).showDialogFragment(fragment);
        }
    }

    /**
     * Show snack notice
     */
    @Override
    public void showSnackbar(String message) {
        // Only a BaseActivity host can show it; otherwise nothing happens.
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showSnackbar(message);
        }
    }

    /**
     * Keep the context the fragment is attached to
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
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
