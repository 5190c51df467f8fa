package com.oblato.authpoint.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.google.android.gms.vision.Detector;

import java.io.IOException;

/**
 * Preview-based scanner. Call setDetector before start, and forward layout and touch events from
 * the container.
 */
public interface Scanner {


    /**
     * {@link Scanner} Builder.
     */
    final class Builder {

        /**
         * Fields are public and can also be set through the chained setters.
         */
        public Context context;

        public ViewGroup container;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setContainer(ViewGroup container) {
            this.container = container;
            return this;
        }

        /**
         * Creates an instance of {@link Scanner} using this builder's configuration.
         *
         * @return An instance of {@link Scanner}
         * @throws IllegalArgumentException if the {@link #context} or {@link #container} are not set.
         */
        public Scanner build() {
            if (this.context == null) {
                throw new IllegalArgumentException("Invalid context");
            } else if (this.container == null) {
                throw new IllegalArgumentException("Invalid view");
            }

            // Always a CameraScanner. Constructing it adds a SurfaceView to the container.
            return new CameraScanner(this.context, this.container);
        }

    }


    void setDetector(Detector detector);

    void layoutPreview(boolean changed, int left, int top, int right, int bottom);

    boolean handleTouch(MotionEvent event);

    void start() throws IOException;

    void stop();

}
