/*
 * Collects a token seed, a name, a user ID and an optional image, and hands them to an
 * ActivationPresenter. The presenter updates the screen through the ManualActivationView methods:
 * field errors, starting the crop step, showing the cropped image and finishing with a result. The
 * image goes through two activity results, the gallery pick (code 3001) and then the crop (code
 * 3002), and both are forwarded unchanged to the presenter's onActivityResult. Text watchers
 * supplied by the presenter are attached to the seed and name fields, so it sees every edit.
 */
package com.oblato.authpoint.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.oblato.authpoint.R;
import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.presenter.ActivationHandler;
import com.oblato.authpoint.presenter.ActivationPresenter;
import com.oblato.authpoint.util.AppUtils;
import com.oblato.authpoint.util.Constants;
import com.oblato.authpoint.util.Navigator;
import com.oblato.authpoint.util.PermissionHelper;

/**
 * Screen that lets the user activate a token manually by entering its seed,
 * a name and a user ID, and optionally picking an image for it from the gallery.
 */
public class ManualActivationActivity extends BaseActivity implements ViewContract.ManualActivationView {

    private TextInputEditText et_token_seed;
    private TextInputLayout input_layout_seed;
    private TextInputLayout input_layout_name;
    private TextInputEditText et_token_name;
    private TextInputEditText et_user_id;

    private Button continue_button;
    private ImageView token_image;
    private ActivationHandler activationPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_manual_activation);

        // The presenter is built with this view before setup() runs. initView attaches the
        // presenter's watchers and its click handlers, so it can only work once this field is set.
        activationPresenter = new ActivationPresenter(this);
        activationPresenter.setup();

    }

    @Override
    public void initView() {

        setupToolbar(getString(R.string.title_manual_activation), true, false);

        input_layout_seed = findViewById(R.id.layout_token_seed);
        et_token_seed = findViewById(R.id.et_token_seed);
        input_layout_name = findViewById(R.id.layout_token_name);
        et_token_name = findViewById(R.id.et_token_name);
        et_user_id = findViewById(R.id.et_id_user);

        token_image = findViewById(R.id.iv_token_image);

        continue_button = findViewById(R.id.btn_activate);

        bindListeners();
    }

    private void bindListeners() {

        continue_button.setOnClickListener(v -> {

            // Whatever drawable the image view shows when the button is tapped is converted and
            // sent, whether that is the cropped pick or the layout's default. No separate field
            // records whether an image was chosen.
            Bitmap bm = AppUtils.drawableToBitmap(token_image.getDrawable());

            activationPresenter.activate(et_token_name.getText().toString(), et_token_seed.getText().toString(),
                                         et_user_id.getText().toString(), bm, true);
        });

        token_image.setOnClickListener(v -> {

            hideKeyboard();

            // pickImageFromGallery is passed to PermissionHelper as the callback for the storage
            // read permission request. The keyboard is hidden before the request is made.
            PermissionHelper.requestPermission(this, "android.permission.READ_EXTERNAL_STORAGE", this::pickImageFromGallery);

        });

        // Both watchers come from the presenter, so every change to the seed or the name text
        // reaches it.
        et_token_seed.addTextChangedListener(activationPresenter.getKeyWatcher());
        et_token_name.addTextChangedListener(activationPresenter.getNameWatcher());
    }

    @Override
    public void openSupport() {
        Navigator.showActivating(this);
    }

    @Override
    public void reportError(String errorType) {
        activationPresenter.reportError(errorType);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The gallery pick (3001) and the crop (3002) both arrive here and go to the presenter
        // unchanged.
        activationPresenter.onActivityResult(requestCode, resultCode, data);
    }

    // region gallery

    public void pickImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The picker's answer returns through onActivityResult with request code 3001.
        startActivityForResult(intent, 3001);
    }

    @Override
    public void startCrop(Uri imageUri) {

        hideKeyboard();
        Intent cropIntent = new Intent(this, CropActivity.class);
        // The picked image URI travels to CropActivity under Constants.EXTRA_IMAGE_CHOSEN, and the
        // crop result returns with code 3002.
        cropIntent.putExtra(Constants.EXTRA_IMAGE_CHOSEN, imageUri);
        startActivityForResult(cropIntent, 3002);
    }

    @Override
    public void setCroppedImage(Uri imageUri) {

        // The old image is invalidated, and the cropped picture is loaded into the view at 200 by
        // 200. From then on, the view's drawable is what the continue button sends.
        token_image.invalidate();
        hideKeyboard();

        AppUtils.loadImageWithOptions(this,
                              token_image,
                              imageUri,
                              false,
                              true,
                              true,
                              true,
                              200,
                              200);
    }

    // endregion gallery

    @Override
    public void showKeyError(String errorMessage) {
        input_layout_seed.setError(errorMessage);
    }

    @Override
    public void showNameError(String message) {
        input_layout_name.setError(message);
    }

    @Override
    public void clearKeyError() {
        // Turning error display off hides the message set by showKeyError. A later setError call
        // with a message turns it back on.
        input_layout_seed.setErrorEnabled(false);
    }

    @Override
    public void clearNameError() {
        input_layout_name.setErrorEnabled(false);
    }

    @Override
    public void finishWithResult(int result) {
        // The result is recorded in every case, but only RESULT_OK closes the screen. Any other
        // code leaves the screen open, and that code stays set for when the user leaves.
        setResult(result);
        if (result == Activity.RESULT_OK) {
            finish();
        }
    }
}
