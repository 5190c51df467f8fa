package com.oblato.authpoint.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;

import com.oblato.authpoint.R;
import com.oblato.authpoint.infrastructure.push.NotificationResponseHandler;
import com.oblato.authpoint.model.PushMessage;
import com.oblato.authpoint.view.activity.SplashActivity;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Builds and posts notifications. Type 1 uses the authentications channel, type 2 the local
 * notification channel, and any other type gets UNKNOWN_CHANEL_TYPE as its channel ID.
 */
public class NotificationHelper {

    private static final String UNKNOWN_CHANEL_TYPE = "";

    /**
     * Cancels (deletes) all existing notification.
     * @param context The source context.
     */
    public static void cancelAllNotifications(Context context) {
        // Get notification service.
        NotificationManager nManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Cancel all existing notifications.
        nManager.cancelAll();

        // Cancel summary notification.
        ShortcutBadger.removeCount(context);
    }


    /**
     * Shows a local notification with the specified type.
     * All other parameters must be non-null
     * @param context The source context.
     * @param title The title.
     * @param subtitle The subtitle.
     * @param extras The bundle for the delivered intent.
     */
    public static void showBundledNotification(Context context, String title, String subtitle, Bundle extras) {
        int priority = 3;
        // Type 2, priority 3, no message. A null ID means the fixed ID 90.
        postSimpleNotification(context, title, subtitle, null, extras, null, priority, 2);
    }


    /**
     * Shows a local notification with the specified type.
     * All other parameters must be non-null
     * @param context The source context.
     * @param title The title.
     * @param subtitle The subtitle.
     * @param message The message.
     * @param extras The bundle for the delivered intent.
     */
    public static void showBasicNotification(Context context, String title, String subtitle, String message, Bundle extras) {
        postSimpleNotification(context, title, subtitle, message, extras, null,
                3, 2);
    }

    public static void showActivationError(Context context, String uTokenData) {
        String title = context.getString(R.string.activation_error_title);
        String subtitle = context.getString(R.string.activation_already_in_progress);
        // Subtitle and message use the same string.
        String message = context.getString(R.string.activation_already_in_progress);

        // Create bundle with the original value the user tried to use to activate again
        Bundle extras = new Bundle();
        extras.putString(Constants.EXTRA_ACTIVATION_DATA, uTokenData);

        // The same activation data always gives the same ID, so a repeated attempt replaces its
        // earlier notification instead of adding another.
        int requestId = NotificationHelper.computeHash(uTokenData);
        int priority = 3;

        postSimpleNotification(context, title, subtitle, message, extras, requestId, priority, 2);
    }

    /**
     * Shows a local notification with the specified type.
     * All other parameters must be non-null
     * @param context The source context.
     * @param title The title.
     * @param subtitle The subtitle.
     * @param message The message.
     * @param pushMessage The push message for the delivered intent.
     */
    public static void postNotification(Context context,
                                        String title,
                                        String subtitle,
                                        String message,
                                        PushMessage pushMessage) {
        // Create bundle to delivered in notification action.
        Bundle extras = new Bundle();
        // The same extras go into all four action intents.
        extras.putString(Constants.EXTRA_AUTHENTICATION_DATA, pushMessage.getAuthenticationData());
        extras.putString(Constants.EXTRA_TRANSACTION_TITLE, pushMessage.getTransactionTitle());
        extras.putInt(Constants.EXTRA_PUSH_MESSAGE_TYPE_VALUE, pushMessage.getTypeValue());

        // Create action intent to approve transaction.
        String approve = context.getString(R.string.btn_approve);
        // The fallback button uses the same label as the main button.
        String backgroundApprove = approve;

        androidx.core.app.NotificationCompat.Action denyAction = createDenyAction(context, extras);
        androidx.core.app.NotificationCompat.Action denyFallbackAction = createDenyFallbackAction(context, extras);

        androidx.core.app.NotificationCompat.Action approveAction  = createApproveAction(context, extras, approve);
        androidx.core.app.NotificationCompat.Action approveFallbackAction  = createApproveFallbackAction(context, extras, backgroundApprove);

        int priority = 5;

        // Priority 5 on the authentications channel (type 1).
        postNotification(context,
                title,
                subtitle,
                message,
                priority,
                1,
                denyAction,
                approveAction,
                denyFallbackAction,
                approveFallbackAction);
    }

    /**
     * Shows a local notification with the specified type.
     * All other parameters must be non-null
     * @param context The source context.
     * @param title The title.
     * @param subtitle The subtitle.
     * @param message The message.
     * @param pushMessage The push message for the delivered intent.
     */
    public static void showVerificationNotification(Context context, String title, String subtitle, String message, PushMessage pushMessage) {

        // Create bundle to delivered in notification action.
        Bundle extras = new Bundle();
        extras.putString(Constants.EXTRA_AUTHENTICATION_DATA, pushMessage.getAuthenticationData());
        extras.putString(Constants.EXTRA_TRANSACTION_TITLE, pushMessage.getTransactionTitle());
        extras.putInt(Constants.EXTRA_PUSH_MESSAGE_TYPE_VALUE, pushMessage.getTypeValue());

        // Create action intent to approve transaction.
        String verify = context.getString(R.string.btn_verify);
        String backgroundVerify = verify;

        androidx.core.app.NotificationCompat.Action denyAction = createVerifyDenyAction(context, extras);
        androidx.core.app.NotificationCompat.Action denyFallbackAction = createVerifyDenyFallbackAction(context, extras);

        androidx.core.app.NotificationCompat.Action approveAction  = createVerifyAction(context, extras, verify);
        androidx.core.app.NotificationCompat.Action approveFallbackAction  = createVerifyFallbackAction(context, extras, backgroundVerify);

        int priority = 5;

        postNotification(context,
                title,
                subtitle,
                message,
                priority,
                1,
                denyAction,
                approveAction,
                denyFallbackAction,
                approveFallbackAction);
    }


    /**
     * Shows a local notification with the specified type using just basic inputs.
     *
     * @param context     The source context.
     * @param title       The title.
     * @param subtitle    The subtitle.
     * @param description The description.
     */
    public static void showSimpleNotification(Context context, String title, String subtitle, String description) {
        // With no actions, the wearable extender is not attached.
        postNotification(context, title, subtitle, description, 5, 1, null, null, null,null);
    }

    /**
     * Shows a local notification with the specified type.
     * All other parameters must be non-null
     *
     * @param context              The source context.
     * @param title                The title.
     * @param alertBody            The body.
     * @param bigText              The summary.
     * @param extras               The extras associated with this notification.
     * @param notificationRequestId Request ID for this notification to track it.
     */
    public static void showNotificationWithId(Context context, String title, String alertBody, String bigText, Bundle extras, int notificationRequestId) {
        int priority = 5;
        // Uses the caller's ID on the authentications channel.
        postSimpleNotification(context, title, alertBody, bigText, extras, notificationRequestId, priority, 1);
    }


    //region - PRIVATE METHODS

    /**
     * Posts notification to Device
     *
     * @param context               The source context.
     * @param title                 The title
     * @param alertBody             The body
     * @param bigText               The long text
     * @param priority              The priority
     * @param notificationType      The notification type
     * @param denyAction            The Deny Action button
     * @param approveAction         The Approve Action button
     * @param denyFallbackAction    The Deny Fallback Action button
     * @param approveFallbackAction The Approve Fallback Action button
     */
    private static void postNotification(Context context,
                                         String title, String alertBody, String bigText,
                                         int priority,
                                         int notificationType,
                                         androidx.core.app.NotificationCompat.Action denyAction,
                                         androidx.core.app.NotificationCompat.Action approveAction,
                                         androidx.core.app.NotificationCompat.Action denyFallbackAction,
                                         androidx.core.app.NotificationCompat.Action approveFallbackAction       ) {

        // Obtain references to services
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Intent intent = new Intent(context.getApplicationContext(), SplashActivity.class);
        // SINGLE_TOP with CLEAR_TOP reuses an existing SplashActivity instead of stacking a new
        // one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every tap intent from this class the same
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        //Add listener for dismissal of the notifications
        Intent dismissedIntent = new Intent(context.getApplicationContext(), NotificationDismissedReceiver.class);
        // Dismissing the notification sends a broadcast to NotificationDismissedReceiver.
        PendingIntent deleteIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, dismissedIntent, 0);

        String channelId = UNKNOWN_CHANEL_TYPE;
        switch (notificationType) {
            case 1:
                channelId = context.getString(R.string.authentications_channel_id);
                break;
            case 2:
                channelId = context.getString(R.string.local_notification_channel_id);
                break;
        }


        // Create notification
        androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(context, channelId);

        // Whitespace-only text is skipped here, while postSimpleNotification skips only empty
        // text.
        if (bigText != null && bigText.trim().length() != 0) {
            androidx.core.app.NotificationCompat.BigTextStyle expandedStyle = new androidx.core.app.NotificationCompat.BigTextStyle();
            expandedStyle.bigText(bigText);

            builder.setStyle(expandedStyle);
        }

        builder.setSmallIcon(R.drawable.ic_notification_small);
        builder.setContentTitle(title);
        // The body is parsed as HTML here but used as plain text in postSimpleNotification.
        builder.setContentText(Html.fromHtml(alertBody));

        builder.setAutoCancel(true);
        builder.setPriority(priority);
        builder.setSound(sound);
        builder.setContentIntent(pendingIntent);
        builder.setDeleteIntent(deleteIntent);

        if (denyAction != null) {
            builder.addAction(denyAction);
        }

        if (approveAction != null) {
            builder.addAction(approveAction);
        }
        androidx.core.app.NotificationCompat.WearableExtender wearableExtender = new androidx.core.app.NotificationCompat.WearableExtender();

        // The fallback actions go only into the wearable extender, which is attached only if at
        // least one exists.
        if ( approveFallbackAction!= null)
            wearableExtender.addAction(approveFallbackAction);

        if ( denyFallbackAction!= null)
            wearableExtender.addAction(denyFallbackAction);

        if ( denyFallbackAction!= null ||  approveFallbackAction != null)
            builder.extend(wearableExtender);

        // Validate device supports notification channels.
        if (Build.VERSION.SDK_INT >= 26) {
            // The channel is always the authentications channel here.
            NotificationChannel channel = createChannel(context, 1);
            if (channel != null) {
                // Re-creating an existing channel ID is allowed, so this runs on every post.
                notificationManager.createNotificationChannel(channel);
                builder.setChannelId(channel.getId());
                builder.setNumber(1);
            }
        } else {
            ShortcutBadger.applyCount(context, 1);
        }

        // Issue Notification
        androidx.core.app.NotificationManagerCompat notificationManagerCompat = androidx.core.app.NotificationManagerCompat.from(context);
        // Every notification posted here uses ID 90, so each one replaces the previous one.
        if (notificationManagerCompat != null)
            notificationManagerCompat.notify(90, builder.build());

    }

    /**
     * Posts notification to Device with only System-Provided Settings and message
     *
     * @param context          The source context.
     * @param title            The title
     * @param alertBody        The body
     * @param bigText          The summary text
     * @param extras           Extra data to be added
     * @param notificationId   Unique ID associated with this notification
     * @param priority         The priority
     * @param notificationType The notification type
     */
    private static void postSimpleNotification(Context context,
                                               String title, String alertBody, String bigText,
                                               Bundle extras, Integer notificationId,
                                               int priority, int notificationType) {

        // Obtain references to services
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Set up the notification
        Intent intent = new Intent(context.getApplicationContext(), SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        String channelId = UNKNOWN_CHANEL_TYPE;
        switch (notificationType) {
            case 1:
                channelId = context.getString(R.string.authentications_channel_id);
                break;
            case 2:
                channelId = context.getString(R.string.local_notification_channel_id);
                break;
        }

        // Empty bundles are not copied into the intent.
        if (extras != null && !extras.isEmpty()) {
            intent.putExtras(extras);
        }

        // Extras are not part of PendingIntent identity. A new notification's extras therefore
        // replace the tap extras of any earlier notification still shown.
        PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Create notification
        androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(context.getApplicationContext(), channelId);

        builder.setSmallIcon(R.drawable.ic_notification_small);
        builder.setContentTitle(title);
        builder.setContentText(alertBody);
        builder.setAutoCancel(true);
        builder.setPriority(priority);
        builder.setSound(sound);
        builder.setContentIntent(pendingIntent);

        // Validate device supports notification channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Unlike postNotification, the channel here follows notificationType. An unknown type
            // gives null and no channel is set.
            NotificationChannel channel = createChannel(context, notificationType);
            if (channel != null) {
                notificationManager.createNotificationChannel(channel);
                builder.setChannelId(channel.getId());
            }
        }
        // Only empty text is skipped. Whitespace still gets the expanded style.
        if (bigText != null && !bigText.isEmpty()) {
            androidx.core.app.NotificationCompat.BigTextStyle expandedStyle = new androidx.core.app.NotificationCompat.BigTextStyle();
            expandedStyle.bigText(bigText);

            builder.setStyle(expandedStyle);
        }

        // Issue Notification
        if (notificationManager != null)
            notificationManager.notify((notificationId != null ? notificationId : 90), builder.build());
    }

    /**
     * Creates the notification channel for the given notification type.
     *
     * @param context          The source context.
     * @param notificationType The type of notification we are raising
     * @return The channel, or <code>null</code> for an unknown type.
     */
    private static NotificationChannel createChannel(Context context, int notificationType) {

        NotificationChannel channel = null;

        String name = "";
        String Description = "";
        int importance = 0;

        switch (notificationType) {
            case 1:
                name = context.getString(R.string.channel_name_authentications);
                Description = context.getString(R.string.authentications_channel_id);
                importance = NotificationManager.IMPORTANCE_HIGH;
                break;
            case 2:
                name = context.getString(R.string.channel_name_local_notification);
                Description = context.getString(R.string.local_notification_channel_id);
                importance = NotificationManager.IMPORTANCE_DEFAULT;
                break;
            default:
                return null;
        }
        // The value in Description is the channel ID, the same string the builders use for this
        // type.
        channel = new NotificationChannel(Description, name, importance);
        channel.setShowBadge(true);
        return channel;
    }


    private static androidx.core.app.NotificationCompat.Action createApproveAction(Context context, Bundle extras, String approve) {

        Intent intentSubApprove = new Intent(context, NotificationResponseHandler.class);
        intentSubApprove.setAction(Constants.ACTION_APPROVE);
        if (extras != null && !extras.isEmpty()) {
            intentSubApprove.putExtras(extras);
        }
        // All actions use request code 0, but each has its own action string, so each gets its own
        // PendingIntent. FLAG_CANCEL_CURRENT cancels the previous one with the same action, so the
        // button on an older notification stops working.
        PendingIntent approvePIntent = PendingIntent.getService(context, 0, intentSubApprove, PendingIntent.FLAG_CANCEL_CURRENT);
        return new androidx.core.app.NotificationCompat.Action.Builder(0, approve.toUpperCase(), approvePIntent).build();
    }

    private static androidx.core.app.NotificationCompat.Action createApproveFallbackAction(Context context, Bundle extras, String bg_approve) {

        Intent intentSubBgApprove = new Intent(context, NotificationResponseHandler.class);
        // Base action plus suffix gives a separate PendingIntent from the main approve button.
        intentSubBgApprove.setAction(Constants.ACTION_APPROVE + Constants.FALLBACK_ACTION_SUFFIX);

        if (extras != null && !extras.isEmpty()) {
            intentSubBgApprove.putExtras(extras);
        }
        PendingIntent bgApprovePIntent = PendingIntent.getService(context, 0, intentSubBgApprove, PendingIntent.FLAG_CANCEL_CURRENT);
        return new androidx.core.app.NotificationCompat.Action.Builder(0, bg_approve.toUpperCase(), bgApprovePIntent).build();
    }

    private static androidx.core.app.NotificationCompat.Action createDenyAction(Context context, Bundle extras) {
        Intent intentSubDeny = new Intent(context, NotificationResponseHandler.class);
        intentSubDeny.setAction(Constants.ACTION_DENY);
        if (extras != null && !extras.isEmpty()) {
            intentSubDeny.putExtras(extras);
        }
        // Unlike the other actions this uses FLAG_UPDATE_CURRENT. The existing PendingIntent is
        // kept and only its extras are replaced.
        PendingIntent denyPIntent = PendingIntent.getService(context, 0, intentSubDeny, PendingIntent.FLAG_UPDATE_CURRENT);
        return new androidx.core.app.NotificationCompat.Action.Builder(0, context.getString(R.string.btn_deny).toUpperCase(), denyPIntent).build();
    }

    private static androidx.core.app.NotificationCompat.Action createDenyFallbackAction(Context context, Bundle extras) {
        Intent intentSubBgDeny = new Intent(context, NotificationResponseHandler.class);
        intentSubBgDeny.setAction(Constants.ACTION_DENY + Constants.FALLBACK_ACTION_SUFFIX);

        if (extras != null && !extras.isEmpty()) {
            intentSubBgDeny.putExtras(extras);
        }
        PendingIntent bgDenyPIntent = PendingIntent.getService(context, 0, intentSubBgDeny, PendingIntent.FLAG_CANCEL_CURRENT);
        return new androidx.core.app.NotificationCompat.Action.Builder(0,
                context.getString(R.string.btn_deny).toUpperCase(), bgDenyPIntent).build();
    }


    private static androidx.core.app.NotificationCompat.Action createVerifyDenyAction(Context context, Bundle extras) {
        Intent intentSubDeny = new Intent(context, NotificationResponseHandler.class);
        intentSubDeny.setAction(Constants.ACTION_VERIFY_DENY);
        if (extras != null && !extras.isEmpty()) {
            intentSubDeny.putExtras(extras);
        }
        PendingIntent denyPIntent = PendingIntent.getService(context, 0, intentSubDeny, PendingIntent.FLAG_CANCEL_CURRENT);
        return new androidx.core.app.NotificationCompat.Action.Builder(0, context.getString(R.string.btn_deny).toUpperCase(), denyPIntent).build();
    }

    private static androidx.core.app.NotificationCompat.Action createVerifyAction(Context context, Bundle extras, String verify) {

        Intent intentSubApprove = new Intent(context, NotificationResponseHandler.class);
        intentSubApprove.setAction(Constants.ACTION_VERIFY);
        if (extras != null && !extras.isEmpty()) {
            intentSubApprove.putExtras(extras);
        }
        PendingIntent approvePIntent = PendingIntent.getService(context, 0, intentSubApprove, PendingIntent.FLAG_CANCEL_CURRENT);
        return new androidx.core.app.NotificationCompat.Action.Builder(0, verify.toUpperCase(), approvePIntent).build();
    }

    private static androidx.core.app.NotificationCompat.Action createVerifyDenyFallbackAction(Context context, Bundle extras) {
        Intent intentSubBgDeny = new Intent(context, NotificationResponseHandler.class);
        intentSubBgDeny.setAction(Constants.ACTION_VERIFY_DENY + Constants.FALLBACK_ACTION_SUFFIX);

        if (extras != null && !extras.isEmpty()) {
            intentSubBgDeny.putExtras(extras);
        }
        PendingIntent bgDenyPIntent = PendingIntent.getService(context, 0, intentSubBgDeny, PendingIntent.FLAG_CANCEL_CURRENT);
        return new androidx.core.app.NotificationCompat.Action.Builder(0, context.getString(R.string.btn_deny).toUpperCase(), bgDenyPIntent).build();
    }

    private static androidx.core.app.NotificationCompat.Action createVerifyFallbackAction(Context context, Bundle extras, String bg_verify) {

        Intent intentSubBgApprove = new Intent(context, NotificationResponseHandler.class);
        intentSubBgApprove.setAction(Constants.ACTION_VERIFY + Constants.FALLBACK_ACTION_SUFFIX);

        if (extras != null && !extras.isEmpty()) {
            intentSubBgApprove.putExtras(extras);
        }
        PendingIntent bgApprovePIntent = PendingIntent.getService(context, 0, intentSubBgApprove, PendingIntent.FLAG_CANCEL_CURRENT);
        return new androidx.core.app.NotificationCompat.Action.Builder(0, bg_verify.toUpperCase(), bgApprovePIntent).build();
    }

    /**
     * Computes a hash of a data string, used as notification ID.
     * @param data data string to hash
     */
    private static int computeHash(String data) {
        // Null data throws here. The same data always gives the same ID.
        return AppUtils.crc16(data.getBytes());
    }


    //endregion
}
