/*
 * Prepares the image crop and passes its outcome to the view. startCrop builds the save settings
 * and starts the crop screen, and the result comes back through onImageCropped or onCropError.
 */
package com.oblato.authpoint.presenter;

import android.graphics.Bitmap;
import android.net.Uri;

import com.steelkiwi.cropiwa.config.CropIwaSaveConfig;
import com.oblato.authpoint.R;
import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.model.ErrorCategory;

import java.io.File;

/**
 * Controller for cropping
 */
public class CropPresenter extends BasePresenter {

    private ViewContract.CropView cropView;

    public CropPresenter(ViewContract.CropView cropView) {
        super(cropView);
        this.cropView = cropView;
    }

    public void startCrop() {
        // Start crop
        cropView.showLoading();
        // The output always goes to the same cache file, whose name comes from a resource, so each
        // crop overwrites the one before.
        Uri destination = Uri.fromFile(new File(cropView.getContext().getCacheDir(), cropView.getContext().getString(R.string.cropped_image_file_name)));
        CropIwaSaveConfig.Builder config = new CropIwaSaveConfig.Builder(destination);
        config.setCompressFormat(Bitmap.CompressFormat.PNG);
        // Saved as a 200 by 200 PNG; PNG is lossless, so the quality value has no effect on it.
        config.setQuality(100);
        config.setSize(200, 200);
        CropIwaSaveConfig options = config.build();
        cropView.startCropActivity(options);
    }

    public void onCropError(Throwable throwable) {
        cropView.hideLoading();
        // A throwable without a message only hides the loading indicator and shows no error.
        if (throwable != null && throwable.getMessage() != null && !throwable.getMessage().isEmpty()) {
            showError((Exception) throwable, ErrorCategory.TOKEN_MANAGEMENT);
        }
    }

    public void onImageCropped(Uri resultUri) {
        cropView.hideLoading();
        cropView.showCroppedImage(resultUri);
    }
}
