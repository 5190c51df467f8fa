/*
 * Drives the manual activation form. Two text validators report field errors back to the view.
 * activate() normalizes the entered name, secret and issuer and hands the combined string to the
 * inherited activation flow. onActivityResult sends a picked image through thumbnail loading, a
 * JPEG file in the cache directory and the crop screen. setup() registers this presenter as its
 * own activation listener, and those callbacks close the screen with RESULT_OK or RESULT_CANCELED.
 */
package com.oblato.authpoint.presenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextWatcher;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.oblato.authpoint.R;
import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.model.ErrorCategory;
import com.oblato.authpoint.model.TextLengthStatus;
import com.oblato.authpoint.model.error.ErrorCodeException;
import com.oblato.authpoint.service.AuthPointGateway;
import com.oblato.authpoint.service.AuthRepository;
import com.oblato.authpoint.util.AppUtils;
import com.oblato.authpoint.util.Constants;
import com.oblato.authpoint.view.component.biometric.NonEmptyValidator;
import com.oblato.authpoint.view.component.biometric.TextLengthValidator;
import com.oblato.authpoint.view.component.biometric.ValidationListener;

import app.config.ErrorType;

import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.io.IOException;

import lombok.SneakyThrows;

/**
 * Plays two roles: the form handler the view calls, and, once setup() has run, the listener for
 * the base class's activation results.
 */
public class ActivationPresenter extends BaseActivationPresenter implements ActivationHandler, BaseActivationPresenter.ActivationListener {

    private ViewContract.ManualActivationView view;
    /**
     * The same object is handed to the view as the key field's TextWatcher. It reports errors
     * while the user types, and isFormValid asks it again on submit.
     */
    private TextLengthValidator keyWatcher;
    private NonEmptyValidator nameWatcher;
    private AuthRepository authRepository;

    public ActivationPresenter(ViewContract.ManualActivationView view) {
        super(view);
        this.view = view;
        authRepository = AuthPointGateway.getInstance();
        // The name field only checks for emptiness, so the status argument is not used and one
        // fixed message is shown.
        nameWatcher = new NonEmptyValidator(new ValidationListener() {
            @Override
            public void showError(TextLengthStatus status) {
                String message = view.getContext().getString(R.string.empty_token_name);
                view.showNameError(message);
            }

            @Override
            public void onValid() {
                view.clearNameError();
            }
        });
        keyWatcher = new TextLengthValidator(new ValidationListener() {

            @Override
            public void showError(TextLengthStatus status) {

                // Starts empty so that UNDEFINED, or any status not listed, still calls
                // showKeyError, but with empty text.
                String message = Constants.EMPTY;

                switch (status) {
                    case TEXT_EMPTY:
                        message = view.getContext().getString(R.string.empty_key_name);
                        break;
                    case TEXT_LENGTH:
                        message = view.getContext().getString(R.string.key_size_alert);
                        break;
                    case UNDEFINED:
                        message = Constants.EMPTY;
                        break;
                }
                view.showKeyError(message);
            }

            @Override
            public void onValid() {
                view.clearKeyError();
            }
        });
    }

    private boolean isFormValid() {
        // With no validators the form counts as invalid, and activate() returns without doing
        // anything.
        if (keyWatcher == null || nameWatcher == null) {
            return false;
        }
        // both validators run so that each field shows its own error
        boolean keyValid = keyWatcher.validateCurrentText();
        boolean nameValid = nameWatcher.validateCurrentText();
        return keyValid && nameValid;
    }

    private void cropImage(Uri bitmapUri) {
        // Loads the image scaled within 1920x1080, so the crop screen gets a saved copy of the
        // picked image rather than the picked URI itself.
        AppUtils.loadThumbnail(view.getContext(), bitmapUri, 1920, 1080, new RequestListener<Bitmap>() {
            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                try {
                    // The file name is fixed, so each new pick overwrites the previous source file
                    // for cropping.
                    File file = new File(view.getContext().getCacheDir(),
                            view.getContext().getString(R.string.cropped_image_file_name));

                    Uri uri = AppUtils.saveBitmapAsJpeg(resource, file);
                    view.startCrop(uri);
                } catch (IOException e) {
                    ErrorCodeException error = new ErrorCodeException("360");
                    showError(error, ErrorCategory.TOKEN_MANAGEMENT);
                }
                // Returning true tells Glide the bitmap was handled here, so it is not delivered
                // to the target; returning false on failure lets Glide go on to the target's
                // failure handling.
                return true;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                ErrorCodeException error = new ErrorCodeException("359");
                showError(error, ErrorCategory.TOKEN_MANAGEMENT);
                return false;
            }
        });
    }

    public void resetForm() {
        view.clearNameError();
        view.clearKeyError();
    }

    @Override
    public TextWatcher getKeyWatcher() {
        return keyWatcher;
    }

    @Override
    public TextWatcher getNameWatcher() {
        return nameWatcher;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Canceled results and null intents are dropped. Request 3001 must carry an image URI in
        // getData, which is then cropped. Request 3002 carries the cropped URI as a parcelable
        // extra. Other codes are ignored.
        if (resultCode == Activity.RESULT_OK && intent != null) {
            if (requestCode == 3001) {
                if (intent.getData() != null) {
                    cropImage(intent.getData());
                } else {
                    ErrorCodeException error = new ErrorCodeException("358");
                    showError(error, ErrorCategory.TOKEN_MANAGEMENT);
                }
            } else if (requestCode == 3002) {
                Uri eventImageUri = intent.getParcelableExtra(Constants.EXTRA_IMAGE_CROPPED);
                view.setCroppedImage(eventImageUri);
            }
        }
    }

    @Override
    public void setup() {
        // The onActivationFailed and onActivationFinished callbacks below are what close the
        // screen, and they are only wired up by this call.
        this.setListener(this);
        view.initView();
        resetForm();
    }

    @Override
    public void activate(String name, String secret, String issuer, Bitmap image, boolean addSection) {
        try {
            // Invalid input returns early; the validators have already pushed their messages to
            // the view.
            if (!isFormValid()) {
                return;
            }

            // Example: the secret " abcd efgh " becomes "ABCDEFGH", while the name and issuer only
            // lose outer whitespace. A null argument throws here, and the catch reports it as an
            // activation error.
            secret = StringUtils.deleteWhitespace(secret).toUpperCase();
            name = name.trim();
            issuer = issuer.trim();
            String shortName = authRepository.combineParts(name, secret, issuer);

            activate(shortName, true, image, addSection);
        } catch (Exception e) {
            showError(e, ErrorCategory.ACTIVATION);
        }
    }

    @Override
    public void onActivationFailed() {
        view.finishWithResult(Activity.RESULT_CANCELED);
    }

    @Override
    public void onActivationFinished(boolean success) {
        // Both outcomes of a finished activation close with RESULT_OK; only onActivationFailed
        // returns RESULT_CANCELED.
        view.finishWithResult(Activity.RESULT_OK);
    }

    @Override
    @SneakyThrows
    public void onRecognitionResult(ErrorType type, String token) {
        // Every recognition result ends in an ErrorCodeException. Lombok's @SneakyThrows lets it
        // leave the method without being declared.
        throw new ErrorCodeException("575");
    }

    @Override
    public void onBackupRestored() {
        // no-op
    }
}
