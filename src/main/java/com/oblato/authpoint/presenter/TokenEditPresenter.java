/*
 * Backs the screen that edits a stored account token's name, label and icon. restoreState keeps
 * values from a saved instance, and loadToken, called afterwards, prefers them over the token's
 * own fields when filling the view. A new icon is picked through request 3001, which caches a JPEG
 * and starts cropping, and arrives through request 3002. saveToken then writes only the name,
 * label and image that differ from the current values or the default icon, and closes the view. A
 * NonEmptyValidator, exposed as the TextWatcher, checks the name field.
 */
package com.oblato.authpoint.presenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextWatcher;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.oblato.authpoint.R;
import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.model.AccountConfig;
import com.oblato.authpoint.model.ErrorCategory;
import com.oblato.authpoint.model.TextLengthStatus;
import com.oblato.authpoint.service.AccountTokenStore;
import com.oblato.authpoint.service.DeviceStore;
import com.oblato.authpoint.service.ErrorReporter;
import com.oblato.authpoint.util.AppUtils;
import com.oblato.authpoint.util.Constants;
import com.oblato.authpoint.view.component.biometric.NonEmptyValidator;
import com.oblato.authpoint.view.component.biometric.ValidationListener;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class TokenEditPresenter extends BasePresenter implements RegistrationView {
    private ViewContract.EditTokenContract view;
    private AccountConfig token;
    private String tokenName;
    private String tokenLabel;
    private byte[] imageBytes;
    private Bitmap defaultImage;
    private Bitmap currentImage;
    /**
     * Set only by a crop result; saveToken ignores currentImage unless this is true, so the image
     * from loadToken is never written back.
     */
    private boolean imageChanged = false;
    private NonEmptyValidator textWatcher;

    public TokenEditPresenter(ViewContract.EditTokenContract view, AccountConfig token) {
        super(view);
        this.token = token;
        this.view = view;

        // Shows the empty-name error whatever status is reported, and clears it once the text is
        // valid.
        textWatcher = new NonEmptyValidator(new ValidationListener() {
            @Override
            public void showError(TextLengthStatus status) {
                String errorMsg = view.getContext().getString(R.string.empty_token_name);
                view.showNameError(errorMsg);
            }

            @Override
            public void onValid() {
                view.hideNameError();
            }
        });
    }

    /**
     * saveToken does nothing when this returns false.
     */
    private boolean isFormValid() {
        if(textWatcher == null) return false;
        return textWatcher.validateCurrentText();
    }

    /**
     * AppUtils.loadThumbnail is given 1920 by 1080. The bitmap is saved as a JPEG in the cache
     * directory, and that file's Uri goes to the crop screen. Returning true tells Glide the
     * bitmap was handled here, so no target receives it.
     */
    private void cropImage(Uri uri) {
        AppUtils.loadThumbnail(view.getContext(), uri, 1920, 1080, new RequestListener<Bitmap>() {
            @Override
            public boolean onResourceReady(Bitmap bitmap, Object o, Target<Bitmap> target, DataSource dataSource, boolean b) {
                try {
                    Uri croppedImageUri = AppUtils.saveBitmapAsJpeg(bitmap, new File(view.getContext().getCacheDir(), view.getContext().getString(R.string.cropped_image_file_name)));
                    view.startImageCrop(croppedImageUri);
                } catch (IOException ioe) {
                    showErrorMessage("360", ErrorCategory.TOKEN_MANAGEMENT);
                }
                return true;
            }

            @Override
            public boolean onLoadFailed(GlideException error, Object o, Target<Bitmap> target, boolean b) {
                // Returning false lets Glide go on with its normal failure handling after the
                // error is shown.
                showErrorMessage("359", ErrorCategory.TOKEN_MANAGEMENT);
                return false;
            }
        });
    }

    @Override
    public AccountConfig getToken() {
        return this.token;
    }

    @Override
    public void loadToken() {
        // With no token nothing is shown.
        if(token == null) return;
        if(token.isBiometricEnabled()) {
            view.showBiometricEnabled();
        } else {
            view.showBiometricDisabled();
        }

        // The default icon is the bundled resource, replaced by the account's stored icon when PIN
        // is enabled; a failure while loading is logged, and whatever was set before it is kept.
        try {
            defaultImage = BitmapFactory.decodeResource(view.getContext().getResources(), R.drawable.icon_token);
            if(token.isPinEnabled()) {
                defaultImage = AppUtils.drawableToBitmap(new AccountTokenStore(view.getRealm()).loadIcon(view.getContext(), token.getAccountName()));
            }
        } catch (Exception e) {
            ErrorReporter.logThrowable(e);
        }

        defaultImage = AppUtils.scaleBitmap(defaultImage, 200, 200);
        // Restored text wins; a null restored value falls back to the token's URL and domain.
        String accountNameLabel = tokenName == null ? token.resolveUrl() : tokenName;
        String accountNameValue = tokenLabel == null ? token.getDomain() : tokenLabel;
        // Image priority: restored bytes, then the token's effective key bytes, then the default
        // icon, each scaled to 200x200.
        if(imageBytes == null) {
            if(token.getEffectiveKey() == null) {
                currentImage = this.defaultImage;
            } else {
                currentImage = AppUtils.decodeScaledBitmap(token.getEffectiveKey(), 200, 200);
            }
        } else {
            currentImage = AppUtils.decodeScaledBitmap(imageBytes, 200, 200);
        }

        view.showToken(accountNameLabel, accountNameValue, currentImage);
    }

    @Override
    public void restoreState(String accountNameLabel, String accountNameValue, byte[] imageData) {
        tokenName = accountNameLabel;
        tokenLabel = accountNameValue;
        imageBytes = imageData;
    }

    @Override
    public void saveToken(String accountName, String tokenName) {
        if(!isFormValid()) return;
        DeviceStore deviceManager = new AccountTokenStore(view.getRealm());
        // The name is compared against resolveUrl and the label against getDomain; blank input is
        // ignored, so clearing a field keeps the stored value.
        boolean hasExplicitlyChangedName = !accountName.trim().isEmpty() && !accountName.equals(token.resolveUrl());
        if(hasExplicitlyChangedName) deviceManager.loadImageInto(token.getDeviceId(), accountName, view.getContext());
        if(!tokenName.trim().isEmpty() && !tokenName.equals(token.getDomain())) deviceManager.updateName(token.getDeviceId(), tokenName, view.getContext());
        // The image is written only if it differs from the default icon, both by reference and by
        // PNG bytes; for example, a crop that reproduces the default icon is not saved. If the
        // comparison throws, the image counts as different and is saved.
        if(imageChanged && currentImage != null) {
            byte[] bytes = AppUtils.toPngBytes(currentImage);
            boolean isTheSame;
            try {
                isTheSame = currentImage.equals(defaultImage);
                if(!isTheSame) isTheSame = Arrays.equals(bytes, AppUtils.toPngBytes(defaultImage));
            } catch (Exception e) {
                isTheSame = false;
            }

            if(!isTheSame) deviceManager.saveBytes(token.getDeviceId(), bytes, view.getContext());
        }

        view.dismiss();
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results or results without data are ignored for both requests.
        if(resultCode != AppCompatActivity.RESULT_OK || data == null) return;
        switch (requestCode) {
            case 3001 : {
                Uri uri = data.getData();
                if(uri != null) {
                    cropImage(uri);
                } else {
                    showErrorMessage("358", ErrorCategory.TOKEN_MANAGEMENT);
                }
                break;
            }

            case 3002 : {
                // The image is marked changed before decoding, but saveToken still skips it if
                // currentImage comes back null.
                imageChanged = true;
                Uri uri = data.getParcelableExtra(Constants.EXTRA_IMAGE_CROPPED);
                currentImage = AppUtils.loadBitmapFromUri(uri);
                view.showTokenImage(currentImage);
                break;
            }
        }
    }

    @Override
    public TextWatcher getNameWatcher() {
        return textWatcher;
    }
}
