/*
 * Shows a dialog that starts an animation as soon as its view is built. The success text is
 * visible only when the migrated flag was passed in as true. The hide button stays invisible, with
 * no click listener, until the animation player calls back onFinished. After that, a tap dismisses
 * the dialog. Dismissal then runs the supplied action, and any exception it throws is logged
 * through ErrorReporter instead of propagating.
 */
package com.oblato.authpoint.view.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.oblato.authpoint.R;
import com.oblato.authpoint.service.ErrorReporter;
import com.oblato.authpoint.view.component.IntroAnimationCallback;
import com.oblato.authpoint.view.component.LongAnimationPlayer;
import com.oblato.authpoint.view.component.TextView;

public class MigrateTokensAnimationFragment extends BaseDialogFragment implements IntroAnimationCallback {

    private Button hideButton;
    private TextView tokenSuccessText;

    private LongAnimationPlayer migrationAnimation;
    /**
     * Set only by the two-argument constructor; the no-argument constructor leaves it false, so
     * the success text ends up invisible.
     */
    private boolean migrated;

    /**
     * Null when the no-argument constructor is used, and onDismiss then skips it.
     */
    private Runnable onDismissAction;

    public MigrateTokensAnimationFragment() {}

    public MigrateTokensAnimationFragment(boolean migrated, Runnable onDismissAction) {
        this.migrated = migrated;
        this.onDismissAction = onDismissAction;
    }

    private void bindViews(View view) {
        tokenSuccessText =  view.findViewById(R.id.tv_token_successful_migrated);
        if (migrated) {
            tokenSuccessText.setVisibility(View.VISIBLE);
        } else {
            tokenSuccessText.setVisibility(View.INVISIBLE);
        }
        hideButton  = view.findViewById(R.id.btn_hide);
        hideButton.setVisibility(View.INVISIBLE);
        // The fragment passes itself as the callback, which is how the player reaches onFinished.
        migrationAnimation = new LongAnimationPlayer(view.findViewById(R.id.lottie_migrate_tokens), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_migrate_all_tokens, container, false);

        bindViews(view);

        // Playback starts only after bindViews, because onFinished uses hideButton, which
        // bindViews assigns.
        migrationAnimation.playAndNotify();

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissAction != null) {
            try {
                // super.onDismiss has already run, so the dialog closes even when this action
                // throws.
                onDismissAction.run();
            } catch (Exception ex) {
                ErrorReporter.logThrowable(ex);
            }
        }
    }

    @Override
    public void onFinished() {
        hideButton.setVisibility(View.VISIBLE);
        // The listener is attached only here, so an early tap on the invisible button does
        // nothing.
        hideButton.setOnClickListener(v -> this.dismiss());
    }
}
