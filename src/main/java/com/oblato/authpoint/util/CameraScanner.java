/*
 * Shows a back-camera preview for a vision detector inside a given view group, and starts the
 * camera only once there is both a start request and a ready drawing surface. The constructor adds
 * a SurfaceView to the container, setDetector builds the CameraSource, and start raises a pending
 * flag. Whichever of start, surfaceCreated or layoutPreview first sees the flag and a ready
 * surface opens the camera and clears the flag. layoutPreview sizes every child of the container
 * to cover it, and handleTouch reaches the Camera by reflection to request autofocus on a tap.
 */
package com.oblato.authpoint.util;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.oblato.authpoint.service.ErrorReporter;
import com.oblato.authpoint.view.activity.BaseActivity;

import java.io.IOException;
import java.lang.reflect.Field;

public class CameraScanner implements Scanner {
    
    //#region - ATTRIBUTES
    private Context context;

    private ViewGroup container;

    private CameraSource cameraSource;

    private SurfaceView surfaceView;

    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; the camera is never started on the
     * holder while this is false.
     */
    private boolean surfaceReady;

    /**
     * This is a pending start request, not the running state. start sets it and startCameraIfReady
     * clears it after opening the camera, so later layouts or surface callbacks do not start the
     * camera again.
     */
    private boolean started;
    //#endregion


    //#region - CONSTRUCTOR
    public CameraScanner(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
        this.started = false;
        this.surfaceReady = false;
        this.surfaceView = new SurfaceView(context);
        this.surfaceView.getHolder().addCallback(new SurfaceCallback());
        // The surface is added at once, so it is one of the children that layoutPreview resizes.
        this.container.addView(this.surfaceView);
    }
    //#endregion


    //#region - PRIVATE METHODS
    private Activity getActivity() {
        if (this.container.getContext() instanceof Activity) {
            return (Activity) this.container.getContext();
        } else if (this.container.getContext() instanceof BaseActivity) {
            return (BaseActivity) this.container.getContext();
        } else if (this.container.getContext() instanceof AppCompatActivity) {
            return (AppCompatActivity) this.container.getContext();
        } else if (this.context instanceof Activity) {
            return (Activity) this.context;
        } else if (this.context instanceof BaseActivity) {
            return (BaseActivity) this.context;
        } else if (this.context instanceof AppCompatActivity) {
            return (AppCompatActivity) this.context;
        } else {
            throw new IllegalArgumentException("Invalid activity.");
        }
    }

    private void startCameraIfReady() throws IOException {
        // Both conditions are required, so the camera is only started on a surface that exists.
        // Clearing the flag makes this happen once per start call.
        if (this.started && this.surfaceReady) {
            this.cameraSource.start(this.surfaceView.getHolder());
            this.started = false;
        }
    }
    //#endregion


    //#region - PUBLIC METHODS
    @Override
    public void setDetector(Detector detector) {
        // Retrieve screen size.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The display's pixel size becomes the requested preview size. This call throws
        // IllegalArgumentException when neither context is an Activity.
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;


        // Create the camera source for the detector using the back camera.
        this.cameraSource = new CameraSource.Builder(this.container.getContext(), detector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(width, height)
                .setAutoFocusEnabled(true)
                .build();
    }

    @Override
    public boolean handleTouch(MotionEvent event) {
        // Only the initial press triggers focus; any other action returns false so the caller can
        // handle it.
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }

        if (this.cameraSource != null) {
            try {
                // The Camera is read from the first declared field of type Camera in CameraSource.
                for (Field field : CameraSource.class.getDeclaredFields()) {
                    if (field.getType() == Camera.class) {
                        field.setAccessible(true);
                        try {
                            Camera camera = (Camera) field.get(this.cameraSource);
                            if (camera != null) {
                                Camera.Parameters params = camera.getParameters();
                                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                                camera.setParameters(params);
                                //noinspection deprecation
                                camera.autoFocus(new Camera.AutoFocusCallback() {
                                    @Override
                                    public void onAutoFocus(boolean success, Camera camera) {

                                    }
                                });
                                return true;
                            }
                        } catch (Throwable e) {
                            ErrorReporter.logThrowable(e);
                        }

                        // This is reached when that field holds null or the focus call threw; no
                        // further fields are tried.
                        return false;
                    }
                }
            } catch (Throwable e) {
                ErrorReporter.logThrowable(e);
            }
        }

        return false;
    }

    @Override
    public void layoutPreview(boolean changed, int left, int top, int right, int bottom) {
        // Size the preview to fill the layout, using the camera preview size if available.

        int width = 320;
        // These fallback sizes apply when there is no camera source or it reports no preview size.
        int height = 240;

        if (cameraSource != null) {
            Size size = cameraSource.getPreviewSize();
            if (size != null) {
                width = size.getWidth();
                height = size.getHeight();
            }
        }

        // Swap width and height for landscape orientation.
        if (!AppUtils.isPortrait(context)) {
            int temp = width;
            width = height;
            height = temp;
        }

        final int layoutWidth = right - left;
        final int layoutHeight = bottom - top;

        // Scale the preview to fill the layout and crop the overflow evenly on both sides.
        float widthRatio = layoutWidth / (float) height;
        // The preview's height is compared with the layout width, and its width with the layout
        // height. The larger ratio wins, so the preview covers the layout with no gaps.
        float heightRatio = layoutHeight / (float) width;

        int childWidth = layoutWidth;
        int childHeight = layoutHeight;
        int childXOffset = 0;
        int childYOffset = 0;

        // In portrait with the fallback 320x240 and a 1080x1920 layout, widthRatio is 4.5 and
        // heightRatio is 6.0. The else branch then sets childWidth to 1440 and childXOffset to
        // 180, so children span -180 to 1260 across the full 1920 height.
        if (widthRatio > heightRatio) {
            childHeight = (int) (width * widthRatio);
            childYOffset = (childHeight - layoutHeight) / 2;
        } else {
            childWidth = (int) (height * heightRatio);
            childXOffset = (childWidth - layoutWidth) / 2;
        }

        // Negative offsets push the overflow equally off both edges.
        for (int i = 0; i < this.container.getChildCount(); ++i) {
            this.container.getChildAt(i).layout(
                    -1 * childXOffset, -1 * childYOffset, childWidth - childXOffset, childHeight - childYOffset);
        }

        try {
            // Layout can be the first point at which a pending start meets a ready surface;
            // failures here are dropped and not logged.
            this.startCameraIfReady();
        } catch (Exception ignore) {
        }
    }

    @Override
    public void start() throws IOException {
        // Without a detector there is no source, so started stays false and the camera stays off
        // until setDetector is called and start is called again.
        if (this.cameraSource == null) {
            this.stop();
        }

        if (this.cameraSource != null) {
            this.started = true;
            this.startCameraIfReady();
        }
    }

    @Override
    public void stop() {
        if (this.cameraSource != null) {
            this.cameraSource.stop();
        }
    }
    //#endregion


    //#region - INNER CLASSES
    private class SurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder surface) {
            // The flag is set before the attempt, so a start requested earlier takes effect now.
            surfaceReady = true;
            try {
                startCameraIfReady();
            } catch (Exception e) {
                ErrorReporter.logThrowable(e);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surface) {
            surfaceReady = false;
        }

        @Override
        public void surfaceChanged(SurfaceHolder surface, int fmt, int width, int height) {

        }

    }
    //#endregion

}
