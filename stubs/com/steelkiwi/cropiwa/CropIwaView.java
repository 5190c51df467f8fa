// Stand-in for com.steelkiwi:cropiwa (not served): shows an image with a square crop frame in its
// centre and saves the framed part, scaled to the configured size, to the configured Uri.
package com.steelkiwi.cropiwa;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.steelkiwi.cropiwa.config.CropIwaSaveConfig;

import java.io.InputStream;
import java.io.OutputStream;

public class CropIwaView extends View {
    private Bitmap image;
    private CropSaveCompleteListener saveListener;
    private ErrorListener errorListener;
    private final Paint shade = new Paint();
    private final Paint frame = new Paint();

    public CropIwaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shade.setColor(0x99000000);
        frame.setColor(Color.WHITE);
        frame.setStyle(Paint.Style.STROKE);
        frame.setStrokeWidth(4);
    }

    public void setImageUri(Uri uri) {
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            image = BitmapFactory.decodeStream(in);
            if (image == null) throw new IllegalArgumentException("Not an image: " + uri);
        } catch (Exception e) {
            image = null;
            if (errorListener != null) errorListener.onError(e);
        }
        invalidate();
    }

    public void setCropSaveCompleteListener(CropSaveCompleteListener listener) { saveListener = listener; }

    public void setErrorListener(ErrorListener listener) { errorListener = listener; }

    /** The largest centred square of the image. */
    private Rect cropRegion() {
        int side = Math.min(image.getWidth(), image.getHeight());
        int left = (image.getWidth() - side) / 2, top = (image.getHeight() - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    public void crop(CropIwaSaveConfig config) {
        try {
            if (image == null) throw new IllegalStateException("No image to crop");
            Rect r = cropRegion();
            Bitmap cropped = Bitmap.createBitmap(image, r.left, r.top, r.width(), r.height());
            if (config.getWidth() > 0 && config.getHeight() > 0)
                cropped = Bitmap.createScaledBitmap(cropped, config.getWidth(), config.getHeight(), true);
            try (OutputStream out = getContext().getContentResolver().openOutputStream(config.getDstUri())) {
                cropped.compress(config.getCompressFormat(), config.getQuality(), out);
            }
            post(() -> { if (saveListener != null) saveListener.onCroppedRegionSaved(config.getDstUri()); });
        } catch (Exception e) {
            post(() -> { if (errorListener != null) errorListener.onError(e); });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (image == null || getWidth() == 0 || getHeight() == 0) return;
        float scale = Math.min(getWidth() / (float) image.getWidth(), getHeight() / (float) image.getHeight());
        float dx = (getWidth() - image.getWidth() * scale) / 2, dy = (getHeight() - image.getHeight() * scale) / 2;
        canvas.drawBitmap(image, null, new RectF(dx, dy, dx + image.getWidth() * scale, dy + image.getHeight() * scale), null);
        Rect r = cropRegion();
        RectF f = new RectF(dx + r.left * scale, dy + r.top * scale, dx + r.right * scale, dy + r.bottom * scale);
        canvas.drawRect(0, 0, getWidth(), f.top, shade);
        canvas.drawRect(0, f.bottom, getWidth(), getHeight(), shade);
        canvas.drawRect(0, f.top, f.left, f.bottom, shade);
        canvas.drawRect(f.right, f.top, getWidth(), f.bottom, shade);
        canvas.drawRect(f, frame);
    }

    public interface CropSaveCompleteListener {
        void onCroppedRegionSaved(Uri bitmapUri);
    }

    public interface ErrorListener {
        void onError(Throwable e);
    }
}
