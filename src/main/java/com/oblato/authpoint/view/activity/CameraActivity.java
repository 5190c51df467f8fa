/*
 * Scans QR codes for a caller and returns the result. The presenter is created in onCreate with
 * the caller's from-transaction flag, started in onResume and told of failure in onPause. The
 * scanned value goes back through setResult with that flag before the screen finishes.
 */
package com.oblato.authpoint.view.activity;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.vision.Detector;
import com.oblato.authpoint.R;
import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.presenter.BarcodeScanPresenter;
import com.oblato.authpoint.util.Constants;
import com.oblato.authpoint.view.component.CameraSourcePreview;

import java.io.IOException;

public class CameraActivity extends BaseActivity implements ViewContract.CameraView {
  private CameraSourcePreview cameraPreview;
  private BarcodeScanPresenter presenter;

  @Override public void onScanFailed() {
    cameraPreview.stop();
    close();
  }

  /**
   * The detector is attached before start so the preview feeds it from the first frame. start may
   * throw IOException to the caller.
   */
  @Override public void setDetector(Detector detector) throws IOException {
    cameraPreview.setDetector(detector);
    cameraPreview.start();
  }

  @Override public void close() {
    finish();
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_camera);
    boolean isOpenedFromTransaction = this.getIntent()
                                          .getBooleanExtra(Constants.EXTRA_IS_CAMERA_OPENED_FROM_TRANSACTION,
                                                           false);
    presenter = new BarcodeScanPresenter(this, isOpenedFromTransaction);
    setupToolbar(getString(R.string.title_qr_code), true, false);
    cameraPreview = (CameraSourcePreview) findViewById(R.id.camera_preview);
    cameraPreview.setKeepScreenOn(true);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    presenter.stop();
  }

  /**
   * Leaving the screen is reported to the presenter as a failure.
   */
  @Override protected void onPause() {
    super.onPause();
    presenter.notifyFailure();
  }

  @Override protected void onResume() {
    super.onResume();
    presenter.start();
  }

  /**
   * The result code comes from the presenter. The flag is echoed back so the caller can tell which
   * flow opened the camera.
   */
  @Override
  public void onScanResult(int resultCode, String value, boolean isOpenedFromTransaction) {
    Intent intent = new Intent();
    intent.putExtra(Constants.EXTRA_QR_CODE_RESULT, value);
    intent.putExtra(Constants.EXTRA_IS_CAMERA_OPENED_FROM_TRANSACTION, isOpenedFromTransaction);
    setResult(resultCode, intent);
    finish();
  }
}
