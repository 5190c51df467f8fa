/*
 * Runs a camera barcode scan for a scanner view. start builds a detector only when camera
 * permission is granted and otherwise closes the view. The detector's processor reports the first
 * detected barcode back through the view. stop closes and clears the view, and because the field
 * is volatile and read once per detection, detections that arrive afterwards are dropped.
 */
package com.oblato.authpoint.presenter;

import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.service.ErrorReporter;
import com.oblato.authpoint.util.PermissionHelper;

public class BarcodeScanPresenter {
    private boolean closeOnNoPermission;
    private volatile ViewContract.ScannerContract view;

    public BarcodeScanPresenter(ViewContract.ScannerContract view, boolean closeOnNoPermission) {
        this.closeOnNoPermission = closeOnNoPermission;
        this.view = view;
    }

    public void start() {
        if (PermissionHelper.checkPermission(this.view.getHostActivity(), "android.permission.CAMERA") == PermissionHelper.PermissionState.GRANTED) {
            createDetector();
        } else {
            this.view.close();
        }
    }

    public void stop() {
        if (this.view != null) {
            this.view.close();
            this.view = null;
        }
    }

    private class BarcodeProcessor implements Detector.Processor<Barcode> {
        private BarcodeProcessor() {
        }

        @Override
        public void release() {
        }

        @Override
        public void receiveDetections(Detector.Detections<Barcode> detections) {
            SparseArray<Barcode> barcodes = detections.getDetectedItems();
            // Reads the field once so that a concurrent stop cannot null it between the check and
            // the call.
            ViewContract.ScannerContract currentView = BarcodeScanPresenter.this.view;
            if (barcodes.size() != 0 && currentView != null) {
                // Only the first entry in the detection array is reported, with result code -1,
                // and the closeOnNoPermission flag is passed through unchanged.
                currentView.onScanResult(-1, barcodes.valueAt(0).displayValue, BarcodeScanPresenter.this.closeOnNoPermission);
            }
        }
    }

    public void createDetector() {
        if (this.view != null) {
            try {
                BarcodeDetector detector = new BarcodeDetector.Builder(this.view.getContext()).setBarcodeFormats(256).build();
                detector.setProcessor(new BarcodeProcessor());
                // A detector that is not operational is released, the view gets code 100 with a
                // null value, and then onScanFailed is called; an exception during setup takes the
                // same path.
                if (detector.isOperational()) {
                    this.view.setDetector(detector);
                    return;
                }
                detector.release();
                ErrorReporter.logMessage("barcodeDetector is not Operational");
                this.view.onScanResult(100, null, this.closeOnNoPermission);
                notifyFailure();
            } catch (Exception ex) {
                ErrorReporter.logThrowable(ex);
                this.view.onScanResult(100, null, this.closeOnNoPermission);
                notifyFailure();
            }
        }
    }

    public void notifyFailure() {
        if (this.view != null) {
            this.view.onScanFailed();
        }
    }
}
