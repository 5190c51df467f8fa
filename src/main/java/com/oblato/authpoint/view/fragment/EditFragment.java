/*
 * Edits a token's name, optional user id and image in a dialog. setToken creates the
 * TokenEditPresenter; onCreateView then binds the views, wires the listeners and asks the
 * presenter to load the token, which reports back through contract methods such as showToken.
 * Choosing an image takes two activity results: a gallery pick under request code 3001, then
 * CropActivity under 3002. A progress dialog shows while cropping and is closed on every result.
 * When the fragment state is saved, the entered text and the image go into the bundle and are
 * restored into a fresh presenter found through the token's device id.
 */
package com.oblato.authpoint.view.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.oblato.authpoint.R;
import com.oblato.authpoint.contract.SnackbarHelper;
import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.infrastructure.TokenRepository;
import com.oblato.authpoint.model.AccountConfig;
import com.oblato.authpoint.presenter.RegistrationView;
import com.oblato.authpoint.presenter.TokenEditPresenter;
import com.oblato.authpoint.util.AppUtils;
import com.oblato.authpoint.util.Constants;
import com.oblato.authpoint.util.PermissionHelper;
import com.oblato.authpoint.view.activity.CropActivity;
import com.oblato.authpoint.view.activity.MainActivity;

public class EditFragment extends BaseDialogFragment implements ViewContract.EditTokenContract {

    private RegistrationView tokenPresenter;

    private TextInputLayout nameLayout;

    private TextInputLayout userIdLayout;

    private TextInputEditText nameInput;

    private TextInputEditText userIdInput;

    private ImageView tokenImage;

    private Button saveButton;

    private Button cancelButton;

    private Dialog progressDialog;

    /**
     * Initialize UI views and set up their event listeners
     */
    private void initViews(View view) {

        nameLayout = view.findViewById(R.id.layout_token_name);
        userIdLayout = view.findViewById(R.id.layout_token_user_id);
        nameInput = view.findViewById(R.id.et_token_name);
        userIdInput = view.findViewById(R.id.et_token_user_id);
        tokenImage = view.findViewById(R.id.iv_token_image);
        cancelButton = view.findViewById(R.id.btn_no);
        saveButton = view.findViewById(R.id.btn_save);

        setupListeners();

        // Must run after setupListeners and the view lookups, since the presenter answers by
        // filling these fields.
        tokenPresenter.loadToken();
    }

    private void onSaveClicked() {
        // Text is passed to the presenter exactly as typed, with no trimming or checks here.
        String tokenName = nameInput.getText().toString();
        String userId = userIdInput.getText().toString();

        tokenPresenter.saveToken(tokenName, userId);
    }

    /**
     * Configures listeners for UI elements, here we include on click callbacks and listener for text changes
     */
    private void setupListeners() {

        saveButton.setOnClickListener(view -> onSaveClicked());

        cancelButton.setOnClickListener(view -> dismissDialog());

        // Tapping the image first requests read access to external storage; the gallery opens only
        // through the callback.
        tokenImage.setOnClickListener(view ->
                PermissionHelper.requestPermission(getHostActivity(), "android.permission.READ_EXTERNAL_STORAGE", this::openGallery));

        // Every edit to the name is reported to the presenter as it happens.
        nameInput.addTextChangedListener(tokenPresenter.getNameWatcher());
    }

    @Override
    public void showTokenImage(Bitmap tokenImage) {
        this.tokenImage.invalidate();
        AppUtils.loadImageWithOptions(getHostActivity(), this.tokenImage, tokenImage, false,
                false, true, true, 200,200);
    }

    @Override
    public void showToken(String name, String userId, Bitmap tokenImage) {
        nameInput.setText(name);
        userIdInput.setText(userId);
        AppUtils.loadImage(getContext(), this.tokenImage, tokenImage, true);
    }

    /**
     * Dismisses the progress dialog.
     */
    public void dismissProgress() {
        SnackbarHelper.dismissDialog(getHostActivity(), progressDialog);
    }

    public void setToken(AccountConfig token) {
        tokenPresenter = new TokenEditPresenter(this, token);
    }

    public void openGallery() {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // 3001 is the request code for the gallery pick and 3002 the one for the crop in
        // startImageCrop; both results go to the presenter in onActivityResult.
        startActivityForResult(pickPhoto, 3001);
    }

    @Override
    public void dismiss() {
        dismissDialog();
    }

    @Override
    public void startImageCrop(Uri source) {
        // The progress dialog stays up until onActivityResult closes it when CropActivity returns.
        showProgress();
        Intent intent = new Intent(getHostActivity(), CropActivity.class);
        intent.putExtra(Constants.EXTRA_IMAGE_CHOSEN, source);
        startActivityForResult(intent, 3002);
    }

    @Override
    public void showBiometricEnabled() {
        userIdLayout.setVisibility(View.VISIBLE);
        // With the user id field visible, the keyboard action moves from the name to the user id,
        // and Enter on the user id hides the keyboard.
        nameInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        userIdInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        setupEnterKeyHide(getHostActivity(), userIdInput);
    }

    @Override
    public void hideNameError() {
        nameLayout.setErrorEnabled(false);
    }

    @Override
    public void showNameError(String error) {
        nameLayout.setError(error);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Progress is dismissed for every result, including the gallery pick, where none was
        // shown.
        dismissProgress();

        tokenPresenter.handleActivityResult(requestCode, resultCode, data);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        super.onCreate(savedInstanceState);
        // A non-null bundle means the fragment is being recreated, so the presenter from setToken
        // is gone. A new one is built from the saved device id and given the saved name, user id
        // and image bytes.
        if (savedInstanceState != null) {
            String uuid = savedInstanceState.getString(Constants.EXTRA_TOKEN_ID);
            AccountConfig token = TokenRepository.getInstance().findToken(getRealm(), uuid);
            tokenPresenter = new TokenEditPresenter(this, token);
            String name = savedInstanceState.getString(Constants.EXTRA_TOKEN_NAME);
            String userId = savedInstanceState.getString(Constants.EXTRA_TOKEN_USER_ID);
            byte[] bytes = savedInstanceState.getByteArray(Constants.EXTRA_TOKEN_IMAGE);
            tokenPresenter.restoreState(name, userId, bytes);
        }
        // This covers both a lost presenter and a fresh start without setToken. Dismissal skips
        // the view setup below.
        if (tokenPresenter == null) {
            dismiss();
            return null;
        }

        View view = inflater.inflate(R.layout.fragment_edit_token, container, false);

        initViews(view);

        requestNoTitle();

        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The image is stored as PNG bytes so it fits in the bundle and can be restored in
        // onCreateView.
        String tokenId = tokenPresenter.getToken().getDeviceId();
        outState.putString(Constants.EXTRA_TOKEN_ID, tokenId);
        outState.putString(Constants.EXTRA_TOKEN_NAME, nameInput.getText().toString());
        outState.putString(Constants.EXTRA_TOKEN_USER_ID, userIdInput.getText().toString());
        outState.putByteArray(Constants.EXTRA_TOKEN_IMAGE, AppUtils.drawableToPngBytes(tokenImage.getDrawable()));

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        // close the dialog when the top activity is the main screen
        if (getContext() != null && AppUtils.getTopActivity(getContext()) != null
                && AppUtils.getTopActivity(getContext()).getClassName() != null
                && AppUtils.getTopActivity(getContext()).getClassName().equals(MainActivity.class.getName())) {
            dismissDialog();
        }
    }

    @Override
    public void showBiometricDisabled() {
        // Hiding the user id makes the name the last field, so its action becomes Done and Enter
        // hides the keyboard.
        userIdLayout.setVisibility(View.GONE);
        nameInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        setupEnterKeyHide(getHostActivity(), nameInput);
    }

    /**
     * Show the progress dialog to the user
     */
    public void showProgress() {
        // Avoids stacking a second progress dialog while one is already showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        String message = AppUtils.getString(R.string.processing);
        SnackbarHelper.ResponseDialog ph = SnackbarHelper.createResponseDialog(getHostActivity(), message);
        progressDialog = ph.show();
    }
}
