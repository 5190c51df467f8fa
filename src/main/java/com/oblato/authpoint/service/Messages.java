package com.oblato.authpoint.service;

import android.content.Context;

import com.oblato.authpoint.R;
import com.oblato.authpoint.util.Constants;

/**
 * The confirmation shown after a request screen closed, from the answer code it returned:
 * 301 cancelled, 302 approved, 303 denied, 305 verified, 306 verification denied.
 */
public final class Messages {

    private Messages() {
    }

    public static String getMessage(Context context, int answer) {
        switch (answer) {
            case 301:
                return context.getString(R.string.push_answer_cancelled);
            case 302:
                return context.getString(R.string.push_answer_approved);
            case 303:
                return context.getString(R.string.push_answer_denied);
            case 305:
                return context.getString(R.string.push_answer_verified);
            case 306:
                return context.getString(R.string.push_answer_verification_denied);
            default:
                return Constants.EMPTY;
        }
    }
}
