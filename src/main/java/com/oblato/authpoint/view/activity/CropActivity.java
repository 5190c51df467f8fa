/*
 * Lets the user crop an image passed in the intent and returns the cropped image's Uri. The save
 * button asks the presenter to start a crop, and startCropActivity runs it on the crop view with
 * the given config. The crop view reports completion or errors back to the presenter through the
 * listeners set in setupCropView. showCroppedImage finishes with RESULT_OK and the Uri, while
 * cancel or any pause finishes with RESULT_CANCELED.
 */
package com.oblato.authpoint.view.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;

import com.steelkiwi.cropiwa.CropIwaView;
import com.oblato.authpoint.R;
import com.oblato.authpoint.contract.SnackbarHelper;
import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.presenter.CropPresenter;
import com.oblato.authpoint.util.AppUtils;
import com.oblato.authpoint.util.Constants;

public class CropActivity extends BaseActivity implements ViewContract.CropView {
  /**
   * Separate from BaseActivity's private dialog. showLoading and hideLoading manage only this one.
   */
  private Dialog progressDialog;
  private CropIwaView cropView;
  private CropPresenter presenter;

  private void setupCropView() {
    Uri image = getIntent().getParcelableExtra(Constants.EXTRA_IMAGE_CHOSEN);
    cropView.setImageUri(image);
    cropView.setCropSaveCompleteListener(croppedUri -> presenter.onImageCropped(croppedUri));
    cropView.setErrorListener(e -> presenter.onCropError(e));
  }

  private void initViews() {
    cropView = (CropIwaView) findViewById(R.id.view_crop);

    Button saveImage = (Button) findViewById(R.id.btn_choose);
    saveImage.setOnClickListener(v -> presenter.startCrop());

    Button cancel = (Button) findViewById(R.id.btn_no);
    cancel.setOnClickListener(v -> cancelCrop());
    setupCropView();
  }

  @Override public void startCropActivity(com.steelkiwi.cropiwa.config.CropIwaSaveConfig cropConfig) {
    cropView.crop(cropConfig);
  }

  @Override public void hideLoading() {
    if (progressDialog == null || !progressDialog.isShowing()) return;
    SnackbarHelper.dismissDialog(this, progressDialog);
  }

  public void cancelCrop() {
    setResult(RESULT_CANCELED);
    finish();
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_crop);
    presenter = new CropPresenter(this);
    initViews();
  }

  /**
   * Any pause, such as switching apps, ends the screen as cancelled, so a crop does not continue
   * after the user leaves.
   */
  @Override protected void onPause() {
    super.onPause();
    cancelCrop();
  }

  @Override public void showCroppedImage(Uri uriResult) {
    Intent intent = new Intent();
    intent.putExtra(Constants.EXTRA_IMAGE_CROPPED, uriResult);
    setResult(RESULT_OK, intent);
    finish();
  }

  /**
   * The dialog is built on the UI thread so presenters can call this from a worker thread.
   */
  @Override public void showLoading() {
    if (progressDialog != null && progressDialog.isShowing()) return;
    final String processingWait = AppUtils.getString(R.string.processing);
    runOnUiThread(() -> progressDialog = SnackbarHelper.createResponseDialog(this, processingWait)
                                                       .show());
  }
}
