/*
 * Wraps a scanning surface inflated from a layout and sends lifecycle, decode and torch calls to
 * the inner CustomBarcodeView rather than to the views the parent class sets up. Both constructors
 * run initViews after super, so the fields are filled from the inflated layout before any other
 * method runs. initializeFromIntent turns intent extras into camera settings, a status prompt and
 * a decoder factory for that inner view. Volume keys switch the torch and notify an optional
 * TorchListener. Decode callbacks are wrapped so that candidate points also reach the viewfinder.
 */
package com.oblato.authpoint.view.component;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.DecodeFormatManager;
import com.google.zxing.client.android.DecodeHintManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.journeyapps.barcodescanner.ViewfinderView;
import com.journeyapps.barcodescanner.camera.CameraSettings;
import com.oblato.authpoint.R;
import com.oblato.authpoint.Styleable;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class CustomDecoratedBarcodeView extends DecoratedBarcodeView
{
    /**
     * Inner scanning surface found by id in the inflated layout; pause, resume, decode and torch
     * calls all go through it.
     */
    private CustomBarcodeView barcodeView;
    private ViewfinderView viewfinderView;
    private android.widget.TextView statusView;
    /**
     * Optional; while null, torch changes notify no one.
     */
    private TorchListener torchListener;

    public CustomDecoratedBarcodeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Runs after super so the custom layout is inflated into this view and the fields below
        // are set.
        this.initViews(attrs);
    }

    public CustomDecoratedBarcodeView(Context context,
                                      AttributeSet attrs,
                                      int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.initViews(attrs);
    }

    @Override
    public void decodeSingle(final BarcodeCallback callback)
    {
        // The wrapper shows candidate points in the viewfinder and then passes every callback on
        // to the caller's callback.
        this.barcodeView.decodeSingle(new ForwardingResultCallback(callback));
    }

    @Override
    public void initializeFromIntent(Intent intent)
    {
        // Formats and hints come from the intent's extras through the zxing helpers; the same
        // hints go into the decoder factory below.
        Set<BarcodeFormat>  formats     = DecodeFormatManager.parseDecodeFormats(intent);
        Map<DecodeHintType, Object> hints = DecodeHintManager.parseDecodeHints(intent);
        CameraSettings settings = new CameraSettings();

        // A camera id is applied only when the extra is present and non-negative. For example, 1
        // selects camera 1, while -1 or a missing extra keeps the default camera.
        if( intent.hasExtra("SCAN_CAMERA_ID") )
        {
            int camera = intent.getIntExtra("SCAN_CAMERA_ID", -1);

            if( camera >= 0 )
            {
                settings.setRequestedCameraId(camera);
            }
        }

        // The status text changes only when a prompt is supplied; otherwise the layout's text
        // stays.
        String prompt = intent.getStringExtra("PROMPT_MESSAGE");

        if( prompt != null )
        {
            this.setStatusText(prompt);
        }

        // A missing scan type defaults to 0, and the character set may be null; both are handed to
        // DefaultDecoderFactory along with the formats and hints.
        int scanType = intent.getIntExtra("SCAN_TYPE", 0);
        String characterSet = intent.getStringExtra("CHARACTER_SET");
        MultiFormatReader multiFormatReader = new MultiFormatReader();

        multiFormatReader.setHints(hints);
        // These settings replace the inner view's camera settings.
        this.barcodeView.setCameraSettings(settings);
        this.barcodeView.setDecoderFactory(new DefaultDecoderFactory(formats,
                                        hints,
                                        characterSet,
                                        scanType));
    }

    @Override
    public void pause()
    {
        // Lifecycle calls go to the inner view, not to the parent class's own surface.
        this.barcodeView.pause();
    }

    @Override
    public void pauseAndWait()
    {
        this.barcodeView.pauseAndWait();
    }

    @Override
    public void resume()
    {
        this.barcodeView.resume();
    }

    @Override
    public BarcodeView getBarcodeView()
    {
        // Looks the surface up by id on each call instead of returning the field; this is the same
        // id initViews uses.
        return (BarcodeView)this.findViewById(R.id.custom_zxing_barcode_surface);
    }

    @Override
    public android.widget.TextView getStatusView()
    {
        return this.statusView;
    }

    @Override
    public ViewfinderView getViewFinder()
    {
        return this.viewfinderView;
    }

    @Override
    public void setTorchOff()
    {
        // The torch is switched first, and the listener is notified only after that.
        this.barcodeView.setTorch(false);

        if( this.torchListener != null )
        {
            this.torchListener.onTorchOff();
        }
    }

    @Override
    public void setTorchOn()
    {
        this.barcodeView.setTorch(true);

        if( this.torchListener != null )
        {
            this.torchListener.onTorchOn();
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event)
    {
        // Volume down turns the torch off and volume up turns it on, and both consume the key.
        // Focus and camera keys are consumed with no action. Every other key goes to the parent.
        switch( keyCode )
        {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            {
                this.setTorchOff();

                return true;
            }

            case KeyEvent.KEYCODE_VOLUME_UP:
            {
                this.setTorchOn();

                return true;
            }

            case KeyEvent.KEYCODE_FOCUS:
            case KeyEvent.KEYCODE_CAMERA:
            {
                return true;
            }

            default:
            {

                break;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setStatusText(final String text)
    {
        // The layout may have no status view, so the text is simply dropped in that case.
        if( this.statusView != null )
        {
            this.statusView.setText(text);
        }
    }

    public void setTorchListener(final TorchListener listener)
    {
        this.torchListener = listener;
    }

    private void initViews(final AttributeSet attrs)
    {
        // Only the layout resource id is read, from the first attribute of the styleable, with the
        // bundled scanner layout as the default. The array is recycled before inflating.
        TypedArray a = this.getContext()
                            .obtainStyledAttributes(attrs,
                                                    Styleable.zxing_view);
        int resId = a.getResourceId(0, R.layout.custom_zxing_barcode_scanner);

        a.recycle();
        // Inflates with this view as the parent, so the layout's children are added under it.
        FrameLayout.inflate(this.getContext(), resId, this);

        this.barcodeView =
                (CustomBarcodeView)this.findViewById(R.id.custom_zxing_barcode_surface);

        if( this.barcodeView != null )
        {
            // The inner view receives the same attributes this view was built with.
            this.barcodeView.initializeAttributes(attrs);
        }

        this.viewfinderView =
                (ViewfinderView)this.findViewById(R.id.zxing_viewfinder_view);

        if( this.viewfinderView != null )
        {
            // Links the viewfinder to the surface so it can take its framing rectangles from that
            // preview.
            this.viewfinderView.setCameraPreview(this.barcodeView);
        }

        this.statusView = (android.widget.TextView)this.findViewById(R.id.zxing_status_view);
    }

    // Shows possible result points in the viewfinder before passing them on.
    private class ForwardingResultCallback implements BarcodeCallback
    {
        private BarcodeCallback delegate;

        public ForwardingResultCallback(final BarcodeCallback delegate)
        {
            this.delegate = delegate;
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints)
        {
            for( ResultPoint point : resultPoints )
            {
                // Each point goes to the viewfinder before the wrapped callback sees the list.
                CustomDecoratedBarcodeView.this.viewfinderView.addPossibleResultPoint(point);
            }

            this.delegate.possibleResultPoints(resultPoints);
        }

        @Override
        public void barcodeResult(BarcodeResult result)
        {
            // Results pass through unchanged.
            this.delegate.barcodeResult(result);
        }
    }

    /**
     * Notified after the torch state has been changed by setTorchOn or setTorchOff.
     */
    public interface TorchListener
    {
        void onTorchOff();

        void onTorchOn();
    }
}
