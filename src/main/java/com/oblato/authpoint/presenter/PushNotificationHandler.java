/*
 * Routes incoming push traffic. onPushData classifies a data payload and sends transactions and
 * device notifications through the handler check, then into the current activity when the app is
 * in the foreground or into a system notification otherwise. Branding and config payloads go to
 * the launcher and navigator singletons. onNotification handles the user's reply to a shown
 * notification by mapping the action string to approve or deny and responding through the matching
 * store. Exceptions on these paths go to reportError, and the Realm given at construction is
 * shared by every check and response.
 */
package com.oblato.authpoint.presenter;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.device.DeviceRegistrationResponse;
import app.device.TransactionResponse;

import com.oblato.authpoint.R;
import com.oblato.authpoint.WASApplication;
import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.model.Config;
import com.oblato.authpoint.model.ErrorCategory;
import com.oblato.authpoint.model.MessageFormatter;
import com.oblato.authpoint.model.NotificationType;
import com.oblato.authpoint.model.PushMessage;
import com.oblato.authpoint.model.error.ErrorCodeException;
import com.oblato.authpoint.service.ActivationService;
import com.oblato.authpoint.service.ActivityLauncher;
import com.oblato.authpoint.service.ActivityNavigator;
import com.oblato.authpoint.service.ErrorReporter;
import com.oblato.authpoint.service.HttpRequestFactory;
import com.oblato.authpoint.service.NotificationStateManager;
import com.oblato.authpoint.service.PushPayloadParser;
import com.oblato.authpoint.service.PushRequestHandler;
import com.oblato.authpoint.service.PushTransactionAuthenticator;
import com.oblato.authpoint.service.VerifyNotificationHandler;
import com.oblato.authpoint.util.AppUtils;
import com.oblato.authpoint.util.Constants;
import com.oblato.authpoint.util.NotificationHelper;
import com.oblato.authpoint.view.activity.BaseActivity;

import io.realm.Realm;

import java.util.Map;

public class PushNotificationHandler implements PushListener {

    private Context context ;
    private Application application;
    private Realm realm;

    /**
     * The two stores are used through the same calls (fetchResponse, isAlreadyHandled, clear,
     * showInActivity, respond): store serves transactions and dialogStore serves device
     * notifications.
     */
    private PushTransactionAuthenticator store;
    private VerifyNotificationHandler dialogStore;
    private ActivityLauncher pushManager;
    private ActivityNavigator notifier;


    /**
     * The context is used for strings and system services, and several paths cast the application
     * to WASApplication without a check.
     */
    public PushNotificationHandler( Context context, Application application,  Realm realm ){
        this.context = context ;
        this.application = application;
        this.realm = realm;

        this.store = PushTransactionAuthenticator.getInstance( this.application.getApplicationContext() );
        this.dialogStore =  VerifyNotificationHandler.getInstance( this.application.getApplicationContext() );
        this.pushManager = ActivityLauncher.getInstance();
        this.notifier = ActivityNavigator.getInstance();
    }

    /**
     * Returns null, after logging, unless the application is a WASApplication whose current
     * activity is a BaseActivity; callers either check for null or cast the result.
     */
    private Activity getCurrentActivity() {
        if ( !( this.application instanceof WASApplication ) ){
            ErrorReporter.logMessage(  "!(mApplication instanceof WASApplication)" );
            return null;
        }
        final Activity activity = ((WASApplication) application ).getCurrentActivity();
        if ( !(activity instanceof BaseActivity)){
            ErrorReporter.logMessage(  "!(activity instanceof BaseActivity)" );
            return null;
        }
        return activity;
    }

    /**
     * Unknown types give the empty constant, so callers get a blank title rather than null.
     */
    public static String titleFor(NotificationType key) {
        switch (key) {
            case TRANSACTION:
                return AppUtils.getString( R.string.title_online_authentication );
            case DEVICE_NOTIFICATION:
                return AppUtils.getString( R.string.title_online_confirmation );
            default:
                return Constants.EMPTY;
        }
    }

    /**
     * Maps the numeric type code: 1 is a transaction, 2 is a device notification and any other
     * value is INVALID.
     */
    public static NotificationType typeFromCode(int code ) {
        switch (code) {
            case 1:
                return NotificationType.TRANSACTION;
            case 2:
                return NotificationType.DEVICE_NOTIFICATION;
            default:
                return NotificationType.INVALID;
        }
    }

    /**
     * The config value is passed as is; any failure, including a cast error when the application
     * is not a WASApplication, goes to reportError.
     */
    private void showBranding(Config config) {
        try {
            this.pushManager.launch( (WASApplication)this.application, ( BaseActivity ) getCurrentActivity(), config.getValue());
        } catch (Exception ex ) {
            reportError(ex);
        }
    }

    /**
     * Same pattern as showBranding, but through the navigator.
     */
    private void showConfig(Config config) {
        try {
            this.notifier.open( (WASApplication)this.application, ( BaseActivity ) getCurrentActivity(), config.getValue());
        } catch (Exception ex ) {
            reportError(ex);
        }
    }

    /**
     * The message content is the config value, and its timestamp is the push time passed in.
     */
    private void handleDeviceNotification(Config config, long when ) {
        NotificationType type = NotificationType.DEVICE_NOTIFICATION;
        String title = titleFor(type);
        String content  = config.getValue();
        PushMessage message = new PushMessage(title, content, type.getCode(), when);

        try {
            // Messages that the handler check rejects are dropped without reporting.
            if ( !shouldShowDeviceNotification(message)) {
                return;
            }
            // Foreground messages go to the current activity and background ones to a system
            // notification; dispatchDeviceNotification checks the same flag again.
            if ( WASApplication.inForeground ) {
                dispatchDeviceNotification(message);
            } else {
                showDeviceNotification(message);
            }
        } catch (Exception ex ) {
            reportError(ex);
        }
    }

    /**
     * In the foreground the error is described and shown on the current activity if it implements
     * ViewContract, and with no current activity only a message is logged. In the background the
     * throwable is also passed to logThrowable instead of being shown.
     */
    private void reportError(Exception ex ) {
        ErrorReporter.logException(ex);
        if (WASApplication.inForeground) {
            if ((this.application instanceof WASApplication) && ((WASApplication) this.application).getCurrentActivity() != null) {
                Activity activity = ((WASApplication) this.application).getCurrentActivity();
                if (activity instanceof ViewContract) {
                    String message = ErrorReporter.describeError( this.application, ErrorCategory.AUTHENTICATION, ex);
                    ((ViewContract) activity).showMessage(message);
                }
            }
            else{
                ErrorReporter.logMessage( "(mApplication instanceof WASApplication) && ((WASApplication) mApplication).getCurrentActivity() != null"  );
            }
        }
        else {
            ErrorReporter.logThrowable(ex);
        }
    }

    /**
     * Transactions skip the foreground check here because dispatchTransaction makes it.
     */
    private void handleTransaction(String content, long when ) {
        NotificationType type = NotificationType.TRANSACTION;
        String title = titleFor(type);
        PushMessage message = new PushMessage(title, content, type.getCode(), when);

        try {
            if ( !shouldShowTransaction(message)) {
                return;
            }
            dispatchTransaction(message);
        } catch (Exception ex ) {
            reportError(ex);
        }
    }

    /**
     * Both checks use the same handler test against the realm, whatever the type.
     */
    private boolean shouldShowDeviceNotification(PushMessage message) throws ErrorCodeException {
        return PushRequestHandler.shouldHandle( realm, message);
    }

    private boolean shouldShowTransaction(PushMessage message) throws ErrorCodeException {
        return PushRequestHandler.shouldHandle( realm, message);
    }

    /**
     * In the device path the already-handled check comes first and, if true, clears the store and
     * cancels all of the app's notifications; only after that is a null response treated as a
     * failure.
     */
    private void showDeviceNotification(PushMessage message) throws ErrorCodeException {
        String appName = this.application.getApplicationContext().getString( R.string.app_name );

        // The fetched response is cast to the device registration type, so the store must return
        // that type or null.
        DeviceRegistrationResponse response = (DeviceRegistrationResponse) this.dialogStore.fetchResponse(this.application, this.realm, message);
        if ( this.dialogStore.isAlreadyHandled((WASApplication)this.application, this.realm, message, false)) {
            this.dialogStore.clear(this.realm);
            ((NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE ) ).cancelAll();
        }
        // The confirmation details could not be retrieved
        else if (response == null) {
            Bundle bundle = new Bundle();
            // A missing response produces a notification under id 90 whose bundle carries the
            // described error for code 102; onNotification later cancels that same id.
            String msg = ErrorReporter.describeError(context, ErrorCategory.AUTHENTICATION, new ErrorCodeException("102")  );
            bundle.putString(Constants.ERROR_MESSAGE_KEY, msg);
            NotificationHelper.showNotificationWithId( this.context, appName, message.getContent(), message.getContent(), bundle, 90);
        } else {
            // prepareNotification runs only when details exist, right before the verification
            // notification is built from them.
            this.dialogStore.prepareNotification();
            String title = MessageFormatter.buildConfirmationSubtitle( response, this.context);
            String content = MessageFormatter.buildConfirmationText( response, this.context);
            NotificationHelper.showVerificationNotification( this.context, appName, title, content, message);
        }
    }

    private void dispatchDeviceNotification (PushMessage message ) throws ErrorCodeException {
        if ( WASApplication.inForeground ) {
            showDeviceNotificationInActivity(message);
        } else {
            showDeviceNotification(message);
        }
    }

    private void showDeviceNotificationInActivity(PushMessage message) throws ErrorCodeException {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        this.dialogStore.showInActivity( (WASApplication)this.application,  (BaseActivity)activity, message, true);
    }

    /**
     * Unlike the device path, a null response is checked before the already-handled test, and
     * prepareNotification runs before that test rather than only when a notification is shown.
     */
    private void showTransactionNotification(PushMessage message) throws ErrorCodeException {
        String appName = this.application.getApplicationContext().getString( R.string.app_name );
        TransactionResponse response = (TransactionResponse) this.store.fetchResponse(this.application, this.realm, message);

        if (response == null) {
            Bundle bundle = new Bundle();
            String msg = ErrorReporter.describeError(this.context, ErrorCategory.AUTHENTICATION, new ErrorCodeException("102")  );
            bundle.putString(Constants.ERROR_MESSAGE_KEY, msg );
            NotificationHelper.showNotificationWithId( this.context, appName, message.getContent(), message.getContent(), bundle, 90);
        }
        else {
            this.store.prepareNotification();
            if ( this.store.isAlreadyHandled((WASApplication)this.application, this.realm,  message, false) ) {
                this.store.clear( this.realm );
                ((NotificationManager)this.context.getSystemService( Context.NOTIFICATION_SERVICE )).cancelAll();
            }
            else {
                String title = MessageFormatter.buildAuthenticationSubtitle( response, this.context );
                String content =  MessageFormatter.buildAuthenticationText( response, this.context);
                ActivationService service = NotificationStateManager.getInstance();
                // Both flags come from the activation service singleton for this realm.
                boolean isLocked = service.isTokenLocked( this.realm, this.store.getSelectedToken());
                boolean isPinDefined = service.isActive(this.realm);

                // With a locked token and a defined PIN only a plain notification is shown.
                // Otherwise showApprovalNotification is given the message.
                if ( isLocked &&  isPinDefined ){
                    NotificationHelper.showSimpleNotification( this.context, appName, title, content);
                }
                else  {
                    // postNotification receives the message object, while showSimpleNotification
                    // gets only text.
                    NotificationHelper.postNotification( this.context, appName, title, content, message);
                }
            }
        }
    }

    private void dispatchTransaction(PushMessage message) throws ErrorCodeException {
        if ( WASApplication.inForeground ) {
            showTransactionInActivity(message);
        } else {
            showTransactionNotification(message);
        }
    }

    /**
     * Nothing is shown if there is no suitable current activity, and the final true argument is
     * passed as in the device path.
     */
    private void showTransactionInActivity(PushMessage message) throws ErrorCodeException {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        this.store.showInActivity( (WASApplication)this.application,  (BaseActivity)activity, message, true);
    }

    @Override
    public void onNotification(String action, PushMessage message)  {
        // A null message is ignored without reporting.
        if (message == null) {
            return;
        }
        try {
            // The action mapping is the same for both types. The approve action, or approve plus
            // the suffix, keeps approved true; the deny action, deny plus the suffix, or any other
            // string sets it false. A null action, for example, fails every equals check and
            // counts as a denial.
            boolean approved = true;
            // Any message whose type code is not the device code, including invalid codes, is
            // treated as a transaction.
            if ( message.getTypeCode() == NotificationType.DEVICE_NOTIFICATION.getCode() ) {
                if (!Constants.DEVICE_APPROVE_ACTION.equals(action)) {
                    if (!Constants.DEVICE_DENY_ACTION.equals(action)) {
                        if (!Constants.DEVICE_APPROVE_ACTION.concat( Constants.ACTION_SUFFIX).equals(action)) {
                            Constants.DEVICE_DENY_ACTION.concat( Constants.ACTION_SUFFIX ).equals(action);
                            approved = false;
                        }
                    } else {
                        approved = false;
                    }
                }
                this.dialogStore.respond( realm,(WASApplication)this.application, message, approved );
            }
            else {
                if (!Constants.TRANSACTION_APPROVE_ACTION.equals(action)) {
                    if (!Constants.TRANSACTION_DENY_ACTION.equals(action)) {
                        if (!Constants.TRANSACTION_APPROVE_ACTION.concat( Constants.ACTION_SUFFIX).equals(action)) {
                            Constants.TRANSACTION_DENY_ACTION.concat( Constants.ACTION_SUFFIX ).equals(action);
                            approved = false;
                        }
                    } else {
                        approved = false;
                    }
                }
                this.store.respond( realm, (WASApplication)this.application, message, approved );
            }
            // After responding, system dialogs such as the notification shade are closed by
            // broadcast, and notification id 90 is cancelled.
            Intent it = new Intent(  Intent.ACTION_CLOSE_SYSTEM_DIALOGS );
            this.application.getApplicationContext().sendBroadcast( it );

            NotificationManager mNotificationManager = (NotificationManager)this.application.getApplicationContext().getSystemService( Context.NOTIFICATION_SERVICE );
            if (mNotificationManager != null) {
                mNotificationManager.cancel( 90);
            }
        } catch (Exception ex ) {
            reportError(ex);
        }
    }

    @Override
    public void onPushData(Map<String,String> data, long when ) {
        try  {
            // A new parser is made for each payload and its type picks the branch. Transactions
            // use its content string, device notifications use the config under the device key,
            // and branding and config payloads use the config under the payload key.
            HttpRequestFactory bundle = new PushPayloadParser();
            NotificationType type = bundle.getType( this.context, data);
            switch (type) {
                case TRANSACTION:
                    handleTransaction( bundle.getContent( data ), when );
                    break;
                case DEVICE_NOTIFICATION:
                    Config config = bundle.getConfig( this.context, data, Constants.DEVICE_NOTIFICATION_KEY);
                    handleDeviceNotification( config, when);
                    break;
                case BRANDING_NOTIFICATION:
                    showBranding(bundle.getConfig( this.context, data, Constants.PAYLOAD_KEY));
                    break;
                case CONFIG_NOTIFICATION:
                    showConfig(bundle.getConfig( this.context, data, Constants.PAYLOAD_KEY));
                    break;
                default:
                    // Unrecognized types, including INVALID, are only logged.
                    ErrorReporter.logMessage( "Push Type not recognize" );
                    break;
            }
        } catch (Exception ex ) {
            reportError(ex);
        }
    }

}
