package com.oblato.authpoint.contract;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebViewClient;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.vision.Detector;
import com.oblato.authpoint.adapter.TokenEventListener;
import com.oblato.authpoint.model.AccountConfig;
import com.oblato.authpoint.model.ChangeType;
import com.oblato.authpoint.model.Contact;
import com.oblato.authpoint.model.InfoDetails;
import com.oblato.authpoint.model.Presentable;
import com.oblato.authpoint.model.Record;
import com.oblato.authpoint.model.Tuple;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * Screen contracts that presenters drive. The shared members at the bottom apply to every nested
 * view except ActivateBiometricsContract, which does not extend ViewContract and declares its own
 * getContext and getActivity.
 */
public interface ViewContract {
    interface EnablePinView extends DismissibleView {
        void onShow();

        void showError(String message);

        void showWarning(String message);

        void onHide();
    }

    /**
     * Chain: RecordView, TransactionListener, ContactView, TokenActionsView, ViewContract.
     * Implementers must provide every level.
     */
    interface RecordView extends TransactionListener{
        void showRecord(String title, Record record);
    }

    interface BackupView extends ViewContract{
        void showLoading();
        void hideLoading();
        void onSuccess();
        void onFailure();
        void showStatus(String label, boolean primary);
        void showError(String errorMessage);
        void showRetry();
        void setEnabled(boolean enable);
        void onConfirm();
        void onCancel();
        void showTitle(String title);
        void showSubtitle(String authPointMessage, String type);
    }

    interface TransactionListener extends ContactView{
        void onRefresh();
        void bindAccount(AccountConfig config, final TokenEventListener listener);
        void setListener(View.OnClickListener listener);
        /**
         * Separate from CounterView.setCount; an implementer of both needs one method that serves
         * both.
         */
        void setCount(int count);
        void onReload();
    }

    interface ActivateBiometricsContract {
        void onCreate();
        void onResume();
        void showMessage(String message);
        Context getContext();
        void onPause();
        Activity getActivity();
    }

    /**
     * Also inherits the contact and token-action callbacks through ContactView.
     */
    interface SeekBarView extends ContactView{
        void setValue(Float value);
        void setHint(String hint);
        void onReset();

    }

    interface ContactView extends TokenActionsView{
        void onPrepare();
        void showContact(String title, Contact contact);
        void unlock();
    }

    interface UpgradeView extends DismissibleView {
    }

    interface CropView extends ViewContract {
        void setCropParams(com.steelkiwi.cropiwa.j.d_2 params);

        void onCrop();

        void loadUri(Uri uri);

        void onSave();
    }

    interface LaunchView extends ViewContract {

        void launch(Intent intent);

        Context getAppContext();

        Application getApp();
    }

    interface InputView extends ViewContract {
        void showTitle(String title);

        void showNote(String note);
    }

    interface InfoContract extends ViewContract {
        void showTuple(Tuple tuple);

        void showInfo(InfoDetails info);
    }

    interface ActionView extends ViewContract {
        void onAction();
    }

    interface DeleteContract extends DismissibleView {
        void onDelete();

        boolean isConfirmed();
    }

    interface MigrateAllContract extends DismissibleView {
        void onMigrate();

        boolean isChecked();
    }

    interface ConfirmBackupContract extends DismissibleView {
        void showProgress();

        void hideProgress();
    }

    interface EditTokenContract extends DismissibleView {
        void showIcon(Bitmap bitmap);

        void showToken(String token, String keyType, Bitmap bitmap);

        void onImagePicked(Uri uri);

        void onSave();

        void onDelete();

        void onNameChanged(String name);

        void onReset();
    }

    interface WebContract extends ViewContract {
        void loadUrl(String url, WebViewClient webViewClient);
    }

    interface MapView extends ViewContract {
        void showValues(HashMap<String, String> map);
    }

    interface ActivationView extends ViewContract {
        void onStart();

        void setTitle(String title);

        void onComplete();
    }

    interface CounterView extends ViewContract {
        void onClear();

        void setCount(int count);

        void setMaximum(int maximum);
    }

    interface ConfirmOverrideContract extends DismissibleView {
        void setSummary(String summary);
    }

    /**
     * WelcomeView and ManualActivationView inherit onStart, setTitle and onComplete from
     * ActivationView.
     */
    interface WelcomeView extends ActivationView {
        void showGreeting(String greeting);

        void onNext();

        void onBack();

        void onSkip();

        void onFinish();

        void onStartTour();

        void onLearnMore();
    }

    interface ManualActivationView extends ActivationView {
        void showSerial(String serial);

        void showPreview(Uri uri);

        void setStep(int step);

        void onLoad();

        void onImagePicked(Uri uri);

        void onContinue();

        void onClear();

        void onCodeEntered(String code);

    }

    interface ThirdPartyMigrateView extends ViewContract {
        void showBitmap(Bitmap bitmap, String token);

        /**
         * Re-declares ViewContract.showMessage without changing its signature.
         */
        @Override
        void showMessage(String message);

        View getView();

        void showImage(Bitmap image, String token, String error);

        void onRetry();
    }

    interface BiometricSettingsView extends TokenActionsView {
        void setAccounts(List<AccountConfig> accounts);

        void setBiometric(boolean value);

        void setPin(boolean value);

        void removeToken(final TokenEventListener listener);

        void setSync(boolean value);

        void setAllowBackup(boolean value);

        void close();

        void setLocked(boolean locked);

        void updateToken(int index, final TokenEventListener listener);

        void onNewToken();

        void showToken(String token);

        void onUpdate();

        void setLoading(boolean flag);
    }

    interface ScannerView extends ViewContract {
        void onStartScan();

        /**
         * Callers must handle the IOException.
         */
        void startScanner(Detector detector) throws IOException;

        void close();

        void showScanResult(int requestCode, String result, boolean success);
    }

    interface DisablePinContract extends DismissibleView {
        void onConfirm();

        void onCancel();

        void onAnimate();

        void showText(String text);
    }

    interface TokenListView extends TokenActionsView {
        void onShowEmpty();

        void onHideEmpty();

        void onSearchStart();

        void onSyncStart();

        void onScan();

        void onAdd();

        /**
         * Takes the active tokens and those with a backup available as two separate lists.
         */
        void updateLists(List<AccountConfig> activeList, List<AccountConfig> backupAvailable);

        void onSearchEnd();

        void showPresentable(Presentable presentable);

        void onSelectAll();

        void onShowMenu();

        void onHideMenu();

        Application getApplication();

        /**
         * Here showCount takes selected and total counts plus an action label;
         * ExceededAttemptsContract.showCount takes a single attempt number.
         */
        void showCount(int selected, int total, String action);

        void onClear();

        void onExport();

        void onImport();

        void onSort();

        void onSearch();

        void onDismiss();

        void setBusy(boolean b, Runnable r);
    }

    interface TokenActionsView extends ViewContract {
        /**
         * Token callbacks pass the list position together with the config and a listener, so the
         * view can update that row.
         */
        void onTokenSync(int position, final AccountConfig config, final TokenEventListener listener);

        void onSelectionChanged();

        void onItemSelected(int position);

        void onTokenEdit(int position, AccountConfig config, final TokenEventListener listener);

        void onEmpty();

        void onLoaded();

        void onTokenEnabled(int position, AccountConfig config, final TokenEventListener listener);

        void onTokenRenamed(int position, AccountConfig config, final TokenEventListener listener);

        void onTokenChanged(int position, AccountConfig config, final TokenEventListener listener, ChangeType type);
    }

    interface ExceededAttemptsContract extends DismissibleView {
        void showCount(int lastAttempt);

        void showPair(String token, String pin);

        void setProgress(int progress);
    }

    /**
     * ChangePinContract, ChangePassContract and EnablePinView each declare showError, showWarning,
     * onShow and onHide, but share no common supertype for them.
     */
    interface ChangePinContract extends DismissibleView {
        void onShow();

        void showError(String message);

        void showWarning(String message);

        void onHide();

        void onSuccess();

        void showInfo(final String token);

        void updateAccount(AccountConfig account, final TokenEventListener listener, ChangeType type);


    }

    interface ChangePassContract extends DismissibleView {
        void onSubmit();

        void onCancel();

        void onShow();

        void showError(String message);

        void onSuccess();

        void showWarning(String message);

        void onHide();

        void onReset();

        void updateAccount(AccountConfig account, final TokenEventListener listener, ChangeType type);
    }

    interface PromptView extends DismissibleView {
        void onOpen();

        void showLabel(String label);

        void onDetach();
    }

    Context getContext();

    Activity getActivity();

    void showToast(String message);

    void showMessage(String message);

    void showAction(String title, View.OnClickListener listener);

    void showDialog(DialogFragment fragment);

    void showPrompt(String prompt, View.OnClickListener listener);

    io.realm.Realm getRealm();

    /**
     * Base for views the presenter can close through dismiss().
     */
    interface DismissibleView extends ViewContract {
        void dismiss();
    }
}
