package com.oblato.authpoint.presenter;

/** Callback for fragment dismissal events. */
public interface DismissListener {

    /** Called when fragment is dismissed. */
    void onDismiss();
}
