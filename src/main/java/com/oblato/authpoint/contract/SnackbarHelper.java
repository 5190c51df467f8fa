/*
 * Builds, shows and stacks the app's custom dialogs, and keeps a reference to the last snackbar
 * shown. Static factories create four builders (ActionHandler, PermissionDialog, ResponseDialog,
 * MessageDialog), and each inflates its layout into a non-cancelable AlertDialog.Builder. Each
 * builder's show() attaches listeners in bind(), creates the Dialog, makes its background
 * transparent and passes it to showDialog. showDialog hides the current top of a shared static
 * stack before pushing the new dialog, and dismissDialog removes a dialog and shows the new top
 * again, so only the latest dialog is visible. Listener setters take effect only if called before
 * show(), because bind() attaches listeners only then.
 */
package com.oblato.authpoint.contract;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import com.oblato.authpoint.R;
import com.oblato.authpoint.service.ErrorReporter;
import com.oblato.authpoint.util.AppUtils;
import com.oblato.authpoint.util.Constants;

import java.util.ArrayList;
import java.util.List;

public class SnackbarHelper {

    // Stack of shown dialogs; the top one is shown again when the one above it is dismissed.
    private static List<Dialog> dialogs = new ArrayList<>();

    // The snackbar shown last through show(Snackbar), which dismiss() closes.
    private static Snackbar current;

    /**
     * Only the reference is replaced, and a snackbar shown earlier is left open, so dismiss() can
     * reach only the latest one.
     */
    public static void show(Snackbar snackbar) {
        current = snackbar;
        snackbar.show();
    }

    /**
     * Clearing the reference makes a repeated call a no-op instead of dismissing the same snackbar
     * twice.
     */
    public static void dismiss() {
        if (current != null) current.dismiss();
        current = null;
    }

    /**
     * A two-button prompt that uses its title as the message text; by default each button only
     * closes the dialog.
     */
    public static class ActionHandler {
        private Activity activity;
        private String title;
        private String dominantText;
        private String subordinateText;
        private TextView messageView;
        private Button dominantButton;
        private Button subordinateButton;
        private AlertDialog.Builder builder;
        private Dialog dialog;
        private View.OnClickListener confirmListener;
        private View.OnClickListener cancelListener;

        /**
         * Any listener not set through a setter becomes a dismiss-only default.
         */
        private void bind() {
            messageView.setText(title);
            if (confirmListener == null) {
                // The lambda reads the dialog field when clicked; show() assigns that field after
                // bind(), so it is set by the time the user can click.
                confirmListener = view -> dismissDialog(activity, dialog);
            }
            if (cancelListener == null) {
                cancelListener = view -> dismissDialog(activity, dialog);
            }
            dominantButton.setOnClickListener(confirmListener);
            subordinateButton.setOnClickListener(cancelListener);
        }

        private void inflateView(Activity activity) {
            View view = activity.getLayoutInflater().inflate(R.layout.dialog_alert, null);
            builder.setView(view);

            this.messageView = view.findViewById(R.id.tv_message);

            this.dominantButton = view.findViewById(R.id.btn_dominant);
            this.subordinateButton = view.findViewById(R.id.btn_subordinate);

            this.dominantButton.setText(dominantText);
            // A null or empty label becomes a blank string; show() then makes the button
            // invisible.
            this.subordinateButton.setText(subordinateText!=null && !subordinateText.isEmpty() ? subordinateText : "");

            AppUtils.setAdaptiveTextSize(activity, dominantButton);
            AppUtils.setAdaptiveTextSize(activity, subordinateButton);
        }

        private ActionHandler(Activity activity, String title, String dominantText, String subordinateText) {
            this.activity = activity;
            this.title = title;
            this.dominantText = dominantText;
            this.subordinateText = subordinateText;

            builder = new AlertDialog.Builder(activity);
            // A non-cancelable builder means back presses and outside taps are ignored, so the
            // dialog closes only through its buttons or dismissDialog.
            builder.setCancelable(false);

            inflateView(activity);
        }

        /**
         * The wrapper dismisses the dialog first and then calls the caller's listener, always
         * passing dominantButton as the view.
         */
        public ActionHandler setDominantListener(View.OnClickListener listener) {
            this.confirmListener = view->{
                dismissDialog(activity, dialog);
                listener.onClick(dominantButton);
            };
            return this;
        }

        /**
         * Without subordinate text the listener is dropped and the default stays. The visibility
         * set here is overwritten in show(), so an empty label ends up INVISIBLE, not GONE.
         */
        public ActionHandler setSubordinateListener(View.OnClickListener listener) {
            if(subordinateText!=null && !subordinateText.isEmpty()){
                this.subordinateButton.setVisibility(View.VISIBLE);
                this.cancelListener = view->{
                    dismissDialog(activity, dialog);
                    listener.onClick(subordinateButton);
                };
            }else{
                this.subordinateButton.setVisibility(View.GONE);
            }
            return this;
        }

        public void show() {
            bind();
            // INVISIBLE keeps the button's space in the layout, so the dominant button stays in
            // the same place.
            subordinateButton.setVisibility(subordinateText!=null && !subordinateText.isEmpty() ? View.VISIBLE : View.INVISIBLE);
            dialog = builder.create();
            makeTransparent(dialog);
            showDialog(activity, this.dialog);
        }
    }

    /**
     * A message dialog with an OK button that only dismisses, and a settings button that dismisses
     * and then opens this app's system details page.
     */
    public static class PermissionDialog {
        private Activity activity;
        private String message;
        private TextView messageView;
        private Button okButton;
        private Button settingsButton;
        private AlertDialog.Builder builder;
        private Dialog dialog;
        private View.OnClickListener okListener, settingsListener;

        private void bind() {
            messageView.setText(message);
            if (okListener == null) {
                okListener = view -> dismissDialog(activity, dialog);
            }
            if (settingsListener == null) {
                settingsListener = view -> dismissDialog(activity, dialog);
            }
            okButton.setOnClickListener(okListener);
            settingsButton.setOnClickListener(settingsListener);
        }

        private void inflateView(Activity activity) {
            View view = activity.getLayoutInflater().inflate(R.layout.dialog_permission_denied, null);
            builder.setView(view);

            this.messageView = view.findViewById(R.id.tv_message);

            this.okButton = view.findViewById(R.id.btn_ok);
            this.settingsButton = view.findViewById(R.id.btn_settings);

            AppUtils.setAdaptiveTextSize(activity, okButton);
            AppUtils.setAdaptiveTextSize(activity, settingsButton);
        }

        private PermissionDialog(Activity activity, String message) {
            this.activity = activity;
            this.message = message;

            builder = new AlertDialog.Builder(activity);
            builder.setCancelable(false);

            inflateView(activity);

            // Opens the app's system settings page.
            this.settingsListener = view -> {
                dismissDialog(activity, dialog);
                // With the package name a.b the URI is package:a.b, which selects that app's page
                // under ACTION_APPLICATION_DETAILS_SETTINGS.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:"+activity.getPackageName()));
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            };
        }

        public void show() {
            bind();
            dialog = builder.create();
            makeTransparent(dialog);
            showDialog(activity, this.dialog);
        }
    }

    /**
     * A non-cancelable loading dialog showing the given text, with no buttons; the caller closes
     * it through hide().
     */
    public static class ResponseDialog {
        private AlertDialog.Builder builder;
        private Dialog dialog;
        private Activity activity;
        private String text;

        /**
         * Each call creates a new builder and inflates a new view, so every show() gets a fresh
         * Dialog and not the one built by the constructor.
         */
        private void bind() {
            this.builder = new AlertDialog.Builder(activity);
            this.builder.setCancelable(false);

            inflateView(activity);
        }

        private void inflateView(Activity activity) {
            View view = activity.getLayoutInflater().inflate(R.layout.dialog_loading_generic, null);
            ((com.oblato.authpoint.view.component.TextView)view.findViewById(R.id.tv_loading_text)).setText(this.text);
            builder.setView(view);
        }

        private ResponseDialog(Activity activity, String text) {
            this.activity = activity;
            this.text = text;
            bind();
        }

        /**
         * Before the first show() the dialog field is null, so dismissDialog returns at once.
         */
        public void hide(){
            dismissDialog(activity, dialog);
        }

        public Dialog show(){
            // Every tracked dialog is closed first, so the loading dialog is alone on the stack
            // and no other dialog is shown again when it is hidden.
            dismissAll();
            bind();
            dialog = builder.create();
            makeTransparent(dialog);
            showDialog(activity, this.dialog);
            // This is the same Dialog that hide() later dismisses.
            return this.dialog;
        }
    }

    /**
     * An error or info dialog with an optional title, a message and an optional extra text that
     * opens behind a More button.
     */
    public static class MessageDialog {
        private Activity activity;
        private String title;
        private String message;
        private String moreInfo;
        private TextView titleView;
        private TextView messageView;
        private TextView moreInfoView;
        private Button okButton;
        private Button moreButton;

        private View.OnClickListener okListener;

        private AlertDialog.Builder builder;
        private Dialog dialog;

        private void bind() {
            // An empty title, as the constructor sets when the message has no separator, hides the
            // title view.
            if (title.isEmpty()) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(title);
            }

            messageView.setText(message);

            if (okListener == null) {
                okListener = view -> dismissDialog(activity, dialog);
            }

            okButton.setOnClickListener(okListener);

            // A non-null moreInfo, even an empty one, reveals the More button.
            if (moreInfo != null) {
                moreInfoView.setText(moreInfo);
                moreButton.setVisibility(View.VISIBLE);
                moreButton.setOnClickListener(view -> showMoreInfo());
                okButton.setTextAppearance(activity, R.style.flat_button_dominant_right);
            }
        }

        /**
         * When isError is true the layout's own icon is kept; when it is false the icon is swapped
         * for the info drawable tinted with the pacific color.
         */
        private void inflateView(Boolean isError) {
            View view = activity.getLayoutInflater().inflate(R.layout.dialog_error, null);
            builder.setView(view);

            if (!isError) {
                ImageView iconView = view.findViewById(R.id.iv_alert_icon);
                iconView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_dialog_info));
                iconView.setColorFilter(ContextCompat.getColor(activity, R.color.pacific), PorterDuff.Mode.SRC_IN);
            }

            this.titleView = view.findViewById(R.id.tv_dialog_error_title);
            this.messageView = view.findViewById(R.id.tv_message);
            this.moreInfoView = view.findViewById(R.id.tv_more_info);

            this.okButton = view.findViewById(R.id.btn_ok);
            this.moreButton = view.findViewById(R.id.btn_more);

            // Both views start hidden, and bind() reveals the More button only when moreInfo is
            // set.
            this.moreInfoView.setVisibility(View.GONE);
            this.moreButton.setVisibility(View.GONE);

            this.okButton.setTextAppearance(activity, R.style.flat_button_dominant_right);
        }

        /**
         * The More button is one-way: it hides itself once the extra text is shown, and the OK
         * button changes from the right-aligned style to the plain dominant style.
         */
        private void showMoreInfo() {
            moreInfoView.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.GONE);
            okButton.setTextAppearance(activity, R.style.flat_button_dominant);
        }

        private MessageDialog(Activity activity, String message, String moreInfo, Boolean isError) {
            this.activity = activity;

            // The part before the first separator, if any, is the title.
            String[] data = message.split(Constants.BREAK_LINES, 2);
            // With limit 2 the split gives at most two parts, so later separators stay in the
            // message. For example, "T<sep>A<sep>B" gives the title T and the message "A<sep>B".
            if (data.length < 2) {
                this.title = Constants.EMPTY;
                this.message = message;
            } else {
                this.title = data[0];
                this.message = data[1];
            }

            this.moreInfo = moreInfo;

            builder = new AlertDialog.Builder(activity);
            builder.setCancelable(false);

            inflateView(isError);
        }

        /**
         * A null listener is allowed; OK then only closes the dialog.
         */
        public MessageDialog setOkListener(View.OnClickListener okListener) {
            this.okListener = view -> {
                dismissDialog(activity, dialog);
                if (okListener != null) {
                    okListener.onClick(okButton);
                }
            };
            return this;
        }

        public void show() {
            bind();
            dialog = builder.create();
            makeTransparent(dialog);
            showDialog(activity, this.dialog);
        }
    }

    public static ResponseDialog createResponseDialog(Activity activity, String text){
        return new ResponseDialog(activity, text);
    }

    /**
     * Error and info dialogs differ only in the icon that inflateView sets.
     */
    public static MessageDialog createErrorDialog(Activity activity, String message, String moreInfo) {
        return new MessageDialog(activity, message, moreInfo, true);
    }

    public static MessageDialog createInfoDialog(Activity activity, String message, String moreInfo) {
        return new MessageDialog(activity, message, moreInfo, false);
    }

    public static ActionHandler createActionHandler(Activity activity, String title, String dominantText, String subordinateText){
        return new ActionHandler(activity, title, dominantText, subordinateText);
    }

    public static PermissionDialog createPermissionDialog(Activity activity, String message) {
        return new PermissionDialog(activity, message);
    }

    /**
     * Every tracked dialog is dismissed, hidden ones included, and the list is cleared.
     */
    public static void dismissAll(){
        if(!dialogs.isEmpty()){
            for(Dialog dialog : dialogs){
                if(dialog!=null){
                    // A failing dismiss is logged and the loop goes on, so the list is still
                    // cleared afterwards.
                    try{
                        dialog.dismiss();
                    }catch(Exception e){
                        ErrorReporter.logThrowable(e);
                    }
                }
            }
            dialogs.clear();
        }
    }

    /**
     * Removes the dialog from any position in the stack, not only the top, and then calls show()
     * on whatever is now on top. Example: with [A, B] and B visible, dismissing B leaves [A], and
     * A, which showDialog had hidden, is shown again.
     */
    public static void dismissDialog(Activity activity, Dialog dialog){
        // While the activity is finishing the dialog is only removed from the stack.
        if(dialog==null || activity==null) return;
        if(!dialogs.isEmpty())dialogs.remove(dialog);
        if(activity.isFinishing()) return;
        // A dialog hidden by hideTop reports that it is not showing, so it is only dropped from
        // the stack here.
        if(dialog.isShowing()){
            try{
                dialog.dismiss();
            }catch(Exception e){
                ErrorReporter.logThrowable(e);
            }
        }
        if(!dialogs.isEmpty()){
            dialogs.get(topIndex()).show();
        }
    }

    /**
     * Returns -1 for an empty stack, so callers check isEmpty first.
     */
    private static int topIndex(){
        return dialogs.size()-1;
    }

    private static void hideTop(){
        // The top dialog is only hidden and stays in the stack, so dismissDialog can show it again
        // later.
        if(!dialogs.isEmpty() && dialogs.get(topIndex()).getWindow().isActive()){
            dialogs.get(topIndex()).hide();
        }
    }

    /**
     * Called after create() and before show(), it sets the window's decor background to
     * transparent so only the inflated layout draws its own background.
     */
    static void makeTransparent(Dialog dialog){
        if(dialog!=null && dialog.getWindow()!=null && dialog.getWindow().getDecorView()!=null){
            dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        }
    }

    private static void showDialog(Activity activity, Dialog dialog){
        // For a finishing activity the dialog is neither shown nor tracked.
        if(dialog==null||activity==null || activity.isFinishing()) return;
        // The previous top is hidden before the new dialog is shown and pushed, so only the newest
        // dialog is visible.
        hideTop();
        dialog.show();
        dialogs.add(dialog);
    }
}
