/*
 * Draws the scanning overlay: a mask around the framing rectangle, then either a result bitmap or
 * a pulsing laser line with dots for candidate points. The framing rectangles come from the camera
 * preview set through setCameraPreview. They are refreshed on every draw and when the preview
 * reports its size; until both are known, nothing is drawn. Points from addPossibleResultPoint are
 * drawn large on one frame, moved to the last-points list, drawn small on the next frame, and then
 * dropped. While no result bitmap is set, each draw schedules a redraw of the frame area 80 ms
 * later, which keeps the animation running.
 */
package com.oblato.authpoint.view.component;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.R;
import com.journeyapps.barcodescanner.CameraPreview;
import com.journeyapps.barcodescanner.ViewfinderView;

import java.util.ArrayList;
import java.util.List;

public class CustomViewfinderView extends ViewfinderView
{
    /**
     * Eight alpha steps rise from 0 to 255 and fall back. One step is used per frame, so at 80 ms
     * per frame the laser pulses about every 640 ms.
     */
    protected static final int[] SCANNER_ALPHA = { 0, 64, 128, 192, 255, 192, 128, 64 };

    /**
     * A single paint shared by all drawing; its colour and alpha are set again before each use.
     */
    protected final Paint paint;
    /**
     * When non-null, the mask uses resultColor and this bitmap is drawn in place of the laser and
     * points.
     */
    protected Bitmap resultBitmap;
    protected final int maskColor;
    protected final int resultColor;
    protected final int laserColor;
    protected final int resultPointColor;
    protected int scannerAlphaIndex;
    protected Rect framingRect;
    protected Rect previewFramingRect;
    protected CameraPreview cameraPreview;
    protected List<ResultPoint> possibleResultPoints;
    protected List<ResultPoint> lastPossibleResultPoints;

    public CustomViewfinderView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Resources       resources = this.getResources();
        TypedArray      a = this.getContext().obtainStyledAttributes(
                                                            attrs,
                                                            R.styleable.zxing_finder);

        // Each colour is read from the zxing_finder attributes by index, falling back to the app's
        // colour resources.
        this.maskColor = a.getColor(3,
                                    resources.getColor(com.oblato.authpoint.R.color.zxing_viewfinder_mask));
        this.resultColor =
                a.getColor(1,
                           resources.getColor(com.oblato.authpoint.R.color.zxing_result_view));
        this.laserColor =
                a.getColor(2,
                           resources.getColor(com.oblato.authpoint.R.color.zxing_viewfinder_laser));
        this.resultPointColor =
                a.getColor(0,
                           resources.getColor(com.oblato.authpoint.R.color.zxing_possible_result_points));
        a.recycle();
        this.scannerAlphaIndex = 0;
        // The capacity of 20 matches the limit enforced in addPossibleResultPoint.
        this.possibleResultPoints = new ArrayList<>(20);
        this.lastPossibleResultPoints = new ArrayList<>(20);
    }

    @Override
    public void addPossibleResultPoint(final ResultPoint point)
    {
        // At most 20 points are kept per frame; further points are dropped until onDraw empties
        // the list.
        if( this.possibleResultPoints.size() < 20 )
        {
            this.possibleResultPoints.add(point);
        }
    }

    @Override
    protected void refreshSizes()
    {
        CameraPreview preview = this.cameraPreview;

        // Returns early and keeps the previous rectangles when there is no preview or either
        // rectangle is not yet available.
        if( preview == null )
        {
            return;
        }

        Rect framingRect = preview.getFramingRect();
        Rect framingRectInPreview = preview.getPreviewFramingRect();

        if( framingRect == null || framingRectInPreview == null )
        {
            return;
        }

        this.framingRect = framingRect;
        this.previewFramingRect = framingRectInPreview;
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        // Calculate preview framing rect
        this.refreshSizes();

        Rect frame = this.framingRect;
        Rect previewFrame = this.previewFramingRect;

        if( frame == null || previewFrame == null )
        {
            // Haven't gotten framing rect yet
            return;
        }

        int   width = canvas.getWidth();
        int   height = canvas.getHeight();

        // Draw the exterior (i.e. outside the framing rect) darkened
        this.paint.setColor(this.resultBitmap != null ? this.resultColor
                                                      : this.maskColor);
        // Four bands cover the top, the left and right strips beside the frame, and the bottom.
        // The +1 leaves the frame's right column and bottom row uncovered. For example, a frame of
        // (100,200,500,600) masks rows 0–200, columns 0–100 and 501–width over rows 200–601, and
        // rows 601 to the bottom.
        canvas.drawRect(0, 0, (float)width, frame.top, this.paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, this.paint);
        canvas.drawRect(frame.right + 1, frame.top, (float)width, frame.bottom + 1, this.paint);
        canvas.drawRect(0, frame.bottom + 1, (float)width, (float)height, this.paint);

        if( this.resultBitmap != null )
        {
            // Draw the result bitmap over the scanning rectangle
            this.paint.setAlpha(160);
            canvas.drawBitmap(this.resultBitmap, null, frame, this.paint);
        }
        else
        {
            // Draw a "laser scanner" line through the middle to show decoding is active
            this.paint.setColor(this.laserColor);
            // The alpha is set after setColor because setColor also replaces the paint's alpha.
            this.paint.setAlpha(CustomViewfinderView.SCANNER_ALPHA[this.scannerAlphaIndex]);
            // The index wraps modulo 8, so after index 7 (alpha 64) it returns to 0.
            this.scannerAlphaIndex = (this.scannerAlphaIndex + 1) % CustomViewfinderView.SCANNER_ALPHA.length;

            // For a frame with top 200 and height 400, middle is 400, and the line spans rows 399
            // to 402 from two pixels inside the left edge.
            int middle = (frame.height() / 2) + frame.top;

            canvas.drawRect(frame.left + 2, middle - 1, frame.right - 1, middle + 2, this.paint);

            // Scales point coordinates from the preview frame to the on-screen frame. For example,
            // an on-screen width of 400 over a preview width of 800 gives 0.5, so a point at x=300
            // is drawn at frameLeft+150.
            float       scaleX = frame.width() / (float)previewFrame.width();
            float       scaleY = frame.height() / (float)previewFrame.height();
            final int   frameLeft = frame.left;
            final int   frameTop = frame.top;

            // Points from the previous frame are drawn as small 3 px circles and then discarded.
            if( !this.lastPossibleResultPoints.isEmpty() )
            {
                this.paint.setAlpha(80);
                this.paint.setColor(this.resultPointColor);

                for( ResultPoint point : this.lastPossibleResultPoints )
                {
                    canvas.drawCircle(frameLeft + (int)(point.getX() * scaleX),
                                      frameTop + (int)(point.getY() * scaleY),
                                      3.0F,
                                      this.paint);
                }

                this.lastPossibleResultPoints.clear();
            }

            if( !this.possibleResultPoints.isEmpty() )
            {
                this.paint.setAlpha(160);
                this.paint.setColor(this.resultPointColor);

                // The current frame's points are drawn as 6 px circles.
                for( ResultPoint point : this.possibleResultPoints )
                {
                    canvas.drawCircle(frameLeft + (int)(point.getX() * scaleX),
                                      frameTop + (int)(point.getY() * scaleY),
                                      6.0F,
                                      this.paint);
                }

                // Swap
                List<ResultPoint> temp = this.possibleResultPoints;

                this.possibleResultPoints = this.lastPossibleResultPoints;
                this.lastPossibleResultPoints = temp;
                this.possibleResultPoints.clear();
            }

            // Request another update at the animation interval, but only repaint the laser line,
            // not the entire viewfinder mask.
            this.postInvalidateDelayed(80L,
                                       frame.left - 6,
                                       frame.top - 6,
                                       frame.right + 6,
                                       frame.bottom + 6);
        }
    }

    @Override
    public void setCameraPreview(CameraPreview preview)
    {
        this.cameraPreview = preview;
        // Of the listener's callbacks, only previewSized acts: it refreshes the rectangles and
        // redraws the whole view.
        preview.addStateListener(new CameraPreview.StateListener()
            {
                @Override
                public void previewSized()
                {
                    CustomViewfinderView.this.refreshSizes();
                    CustomViewfinderView.this.invalidate();
                }

                @Override
                public void cameraError(Exception error) {}

                @Override
                public void previewStarted() {}

                @Override
                public void previewStopped() {}

                @Override
                public void cameraClosed() {}
            });
    }
}
