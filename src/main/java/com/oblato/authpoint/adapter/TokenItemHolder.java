/*
 * Binds one token row and keeps its code and progress bar current while it is shown. bind
 * registers the holder with the shared OtpRefreshTimer under the interval the timer reports for
 * the token. The timer then calls onProgress and onIntervalElapsed, which update views on the UI
 * thread only while the row is unlocked. refresh switches between a locked view and the live view;
 * the locked view masks the code with one asterisk per digit the gateway reports. The lock state
 * is then read back from the lock icon's visibility, and drag callbacks raise the row and hide its
 * divider while it is held.
 */
package com.oblato.authpoint.adapter;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.remote.config.DetailsInfo;
import app.remote.config.InfoHolder;
import app.remote.config.RequestInfo;
import app.remote.config.SessionInfo;

import com.oblato.authpoint.R;
import com.oblato.authpoint.model.AccountConfig;
import com.oblato.authpoint.model.error.ActivationException;
import com.oblato.authpoint.model.error.ErrorCodeException;
import com.oblato.authpoint.service.AccountTokenStore;
import com.oblato.authpoint.service.ActivationService;
import com.oblato.authpoint.service.AuthPointGateway;
import com.oblato.authpoint.service.AuthRepository;
import com.oblato.authpoint.service.DeviceStore;
import com.oblato.authpoint.service.ErrorReporter;
import com.oblato.authpoint.service.NotificationStateManager;
import com.oblato.authpoint.service.SettingsStoreImpl;
import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.util.AppUtils;
import com.oblato.authpoint.util.OtpRefreshTimer;
import com.oblato.authpoint.view.component.RoundCornerProgressBar;

import java.util.Map;

public class TokenItemHolder extends RecyclerView.ViewHolder implements DragStateListener, OtpRefreshTimer.RefreshListener {

    private DeviceStore tokenIcons;
    private AccountConfig token;
    private TokenMenuListener menuListener;
    private ActivationService tokenPrefs;
    private View divider;
    private AppCompatTextView labelView, emailView, otpView;
    private ImageView iconView, statusView, optionsAnchor, lockedIcon;
    private RoundCornerProgressBar progressBar;
    private LinearLayout optionsLayout;
    private final ViewContract context;
    /**
     * Added to every progress value. bind sets it to 1 / interval, so an interval of 30 gives
     * about 0.033.
     */
    private float progressOffset = 0;
    /**
     * Holds the refresh interval from OtpRefreshTimer.getInterval, not an adapter position; it
     * keys the timer's progress map and getCode.
     */
    private int position = 0;
    /**
     * Creation stamp, unique per holder; equals compares holders by it.
     */
    private long createdTime;
    private static long lastCreatedTime;

    /**
     * Synchronized and strictly increasing, so two holders built in the same millisecond still
     * differ: with the clock at 1000 and last at 1000, it yields 1001.
     */
    private static synchronized long nextCreatedTime() {
        lastCreatedTime = Math.max(System.currentTimeMillis(), lastCreatedTime + 1);
        return lastCreatedTime;
    }

    private void showActiveStatus() {
        try {
            Resources resources = context.getContext().getResources();
            Drawable drawable = resources.getDrawable(R.drawable.token_status_active);
            statusView.setImageDrawable(drawable);
        } catch (Exception e) {
            logThrowable(e);
        }
    }

    TokenItemHolder(View itemView, ViewContract context) {
        super(itemView);
        createdTime = nextCreatedTime();
        this.context = context;
        divider = itemView.findViewById(R.id.view_divider);
        labelView = itemView.findViewById(R.id.tv_token_label);
        emailView = itemView.findViewById(R.id.tv_token_email);
        otpView = itemView.findViewById(R.id.tv_token_otp);
        iconView = itemView.findViewById(R.id.iv_token_image);
        statusView = itemView.findViewById(R.id.iv_token_status);
        progressBar = itemView.findViewById(R.id.pg_token_progress);
        optionsLayout = itemView.findViewById(R.id.layout_options);
        optionsAnchor = itemView.findViewById(R.id.iv_options_anchor);
        lockedIcon = itemView.findViewById(R.id.iv_icon_locked);
        tokenPrefs = NotificationStateManager.getInstance();
        new SettingsStoreImpl(context.getRealm());
        tokenIcons = new AccountTokenStore(context.getRealm());
    }

    /**
     * Each known menu id hands the row's token to the matching listener method. Every item, known
     * or not, is reported as handled.
     */
    private void showOptionsMenu(AccountConfig item, TokenMenuListener listener) {
        androidx.appcompat.widget.PopupMenu popup = new androidx.appcompat.widget.PopupMenu(context.getContext(),
                optionsAnchor, Gravity.NO_GRAVITY, R.attr.popupMenuStyle, R.style.popup_menu);
        popup.inflate(R.menu.menu_token);
        popup.setOnMenuItemClickListener(item1 -> {
            switch (item1.getItemId()) {
                case R.id.action_info:
                    listener.onInfo(item);
                    return true;
                case R.id.action_sync:
                    listener.onSync(item);
                    return true;
                case R.id.action_edit:
                    listener.onEdit(item);
                    return true;
                case R.id.action_delete:
                    listener.onDelete(item);
                    return true;
                case R.id.action_migrate:
                    listener.onMigrate(item);
                    return true;
                default:
                    return true;
            }
        });
        popup.show();
    }

    /**
     * Animates the view's elevation through its Elevation property, from one value to the other
     * over duration milliseconds.
     */
    private void animateElevation(int fromDepth, int toDepth, int duration) {
        String ANIM_DEPTH = "Elevation";
        ObjectAnimator anim = ObjectAnimator.ofFloat(itemView, ANIM_DEPTH, fromDepth, toDepth);
        anim.setDuration(duration);
        anim.start();
    }

    private void showUnlockedContent() {
        // Must come first: isLocked reads this icon, and onIntervalElapsed at the end loads the
        // code only for an unlocked row.
        lockedIcon.setVisibility(View.INVISIBLE);
        if (token.isPinEnabled()) {
            emailView.setVisibility(View.VISIBLE);
        }
        progressBar.setVisibility(View.VISIBLE);
        optionsLayout.setVisibility(View.VISIBLE);
        optionsLayout.setOnClickListener(view -> showOptionsMenu(token, menuListener));
        // Passing its own interval makes the check in onIntervalElapsed pass, so the code loads
        // now rather than at the next tick.
        onIntervalElapsed(position);
    }

    /**
     * A null or blank code leaves the previous text in place; any failure from the timer is
     * logged.
     */
    private void loadOtp() {
        if (token != null) {
            try {
                OtpRefreshTimer timer = OtpRefreshTimer.getInstance();
                String otp = timer.getCode(token, position);
                if (otp != null && !otp.trim().isEmpty()) {
                    setOtp(AppUtils.formatCode(otp));
                }
            } catch (Exception e) {
                logThrowable(e);
            }
        }
    }

    private void setProgress(float progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress + progressOffset);
        }
    }

    @Override
    public void onProgress(Map<Integer, Float> progress, boolean update) {
        if (!isLocked()) {
            if (progress.containsKey(position)) {
                float progressInt = progress.get(position);
                if (update) {
                    runOnUi(() -> setProgress(progressInt));
                }
            }
        }
    }

    @Override
    public void onDeactivated() {
        animateElevation(0, 20, 200);
        divider.setVisibility(View.INVISIBLE);
    }

    /**
     * Record lookup for tokens that are not pin-enabled; computeDigits reads its status code.
     */
    private DetailsInfo findToken(String accountName) {
        SessionInfo info = new SessionInfo(accountName);
        AuthRepository client = AuthPointGateway.getInstance();
        return client.getRecordFor(info);
    }

    /**
     * Pin-enabled counterpart of findToken; the declared exceptions pass through computeDigits to
     * its caller.
     */
    private InfoHolder findTokenClient(String accountName) throws ErrorCodeException, ActivationException {
        RequestInfo info = new RequestInfo(accountName);
        AuthRepository client = AuthPointGateway.getInstance();
        return client.getKeyPair(info);
    }

    /**
     * Gets the digit count for the masked code: from the key-pair status for pin-enabled tokens,
     * and from the record's status otherwise. Zero is rejected with ErrorCodeException, so
     * showLockedContent keeps its default of 6.
     */
    private int computeDigits() throws ErrorCodeException, ActivationException {
        int digits;
        String accountName = token.getAccountName();
        if (token.isPinEnabled()) {
            InfoHolder tokenClient = findTokenClient(accountName);
            digits = tokenClient.getStatusCode();
        } else {
            DetailsInfo tokenInfo = findToken(accountName);
            digits = tokenInfo.getStatus().getCode();
        }
        if (digits == 0) {
            throw new ErrorCodeException("203");
        }
        return digits;
    }

    private void logThrowable(Throwable throwable) {
        ErrorReporter.logThrowable(throwable);
    }

    @Override
    public void onIntervalElapsed(int oldPosition) {
        if (!isLocked()) {
            if (position == oldPosition) {
                loadOtp();
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null) {
            if (obj instanceof TokenItemHolder) {
                TokenItemHolder other = (TokenItemHolder) obj;
                // Stamps are unique, so two distinct holders are never equal; TokenListAdapter's
                // items.contains relies on this.
                return other.getCreatedTime() == getCreatedTime();
            }
        }
        return super.equals(obj);
    }

    void bind(AccountConfig item, TokenMenuListener menuListener) {
        try {
            OtpRefreshTimer instance = OtpRefreshTimer.getInstance();
            // Unregistered first, so a recycled holder stops getting ticks for its previous token;
            // it is registered for the new token further down.
            instance.unregister(this);
            token = item;
            this.menuListener = menuListener;
            String label = item.resolveUrl();
            setLabel(label);
            if (item.isPinEnabled()) {
                String email = item.getDomain();
                setEmail(email);
            } else {
                emailView.setVisibility(View.GONE);
            }
            // A long press copies whatever code text is shown, masked or live.
            otpView.setOnLongClickListener(view -> AppUtils.copyToClipboard(
                    otpView.getText().toString(), true, context.getContext()));
            optionsLayout.setOnClickListener(view -> showOptionsMenu(item, menuListener));
            position = instance.getInterval(item);
            // Float division: an interval of 0 gives Infinity instead of throwing.
            progressOffset = 1.0f / position;
            // Seeds the bar with the current progress so it does not wait for the next tick.
            float progress = instance.progressFor(position);
            setProgress(progress);
            instance.register(item, this);

            setIcon(item.getEffectiveKey());

            showActiveStatus();
            loadOtp();
        } catch (Exception e) {
            logThrowable(e);
        }
    }

    @Override
    public void onActivated() {
        animateElevation(20, 0, 100);
        divider.setVisibility(View.VISIBLE);
    }

    /**
     * A locked token shows the locked view with a masked code; otherwise the live view is shown.
     */
    public void refresh() {
        if (token != null) {
            try {
                // A failure in the lock check or in either view path is logged, and the row keeps
                // whatever it showed by then.
                boolean locked = tokenPrefs.isTokenLocked(context.getRealm(), token);
                if (locked) {
                    showLockedContent();
                } else {
                    showUnlockedContent();
                }
            } catch (Exception e) {
                logThrowable(e);
            }
        }
    }

    private interface UiTask {
        void run();
    }

    /**
     * Key bytes are decoded into the icon. Without bytes, pin-enabled tokens use a stored icon and
     * other tokens the default drawable. A null result skips loading, so a recycled view keeps its
     * previous image.
     */
    private void setIcon(byte[] data) {
        try {
            Object icon;
            if (data == null) { //Check if a custom icon is saved
                if (token.isPinEnabled()) {
                    icon = tokenIcons.loadIcon(context.getContext(), token.getAccountName());
                } else {
                    icon = context.getContext().getResources().getDrawable(R.drawable.icon_token);
                }
            } else {
                icon = AppUtils.decodeScaledBitmap(data, 200, 200);
            }
            if (icon != null) {
                AppUtils.loadImage(context.getContext(), iconView, icon, false);
            }
        } catch (Exception e) {
            logThrowable(e);
        }
    }

    public long getCreatedTime() {
        return createdTime;
    }

    /**
     * The task runs only when the context is an Activity; otherwise it is dropped. Exceptions
     * inside the task are logged, not thrown.
     */
    private void runOnUi(UiTask task) {
        Context ctx = context.getContext();
        if (ctx instanceof Activity) {
            Activity activity = (Activity) ctx;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        task.run();
                    } catch (Exception e) {
                        logThrowable(e);
                    }
                }
            });
        }
    }

    /**
     * Refreshes the label and icon, then shows the lock icon, which makes isLocked true and stops
     * tick updates. The progress bar and options are hidden.
     */
    private void showLockedContent() {
        String label = token.resolveUrl();
        setLabel(label);
        byte[] data = token.getEffectiveKey();
        setIcon(data);
        lockedIcon.setVisibility(View.VISIBLE);
        emailView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        optionsLayout.setVisibility(View.INVISIBLE);
        if (token.isPinEnabled()) {
            String email = token.getDomain();
            setEmail(email);
        } else {
            emailView.setVisibility(View.GONE);
        }
        // If the gateway fails, the default of 6 stays, giving six asterisks before formatting.
        int digits = 6;
        try {
            digits = computeDigits();
        } catch (Exception e) {
            //Ignore any exception
        }
        String otp = "";
        for (int i = 0; i < digits; i++) {
            otp += "*";
        }
        otp = AppUtils.formatCode(otp);
        otpView.setText(otp);
    }

    private void setEmail(String email) {
        emailView.setText(email);
    }

    private void setOtp(String otp) {
        if (otpView != null) {
            runOnUi(() -> otpView.setText(otp));
        }
    }

    private void setLabel(String label) {
        labelView.setText(label);
    }

    /**
     * Reflects the last refresh; before any refresh it depends on the layout's initial visibility
     * of the icon.
     */
    public boolean isLocked() {
        return lockedIcon.getVisibility() == View.VISIBLE;
    }
}
