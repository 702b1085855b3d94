/*
 * Holds the widget's settings: capture callbacks, a status callback, a start position and a
 * visibility flag. They are filled in through the nested Builder and read back through getters,
 * some of them only inside this package. The Builder keeps its own copy of each value, and build()
 * copies them into a new config at that moment, so later Builder calls do not change configs
 * already built.
 */
package com.sybenex.sdk.community.ui.widget;

import android.graphics.Point;

import com.sybenex.sdk.community.board.api.BCallback;

public class WidgetConfig {

    /**
     * {@link WidgetConfig} 인스턴스를 생성하고 설정하는 Builder 입니다.
     */
    public static class Builder {
        private AsyncScreenCaptureCallback asyncScreenCaptureCallback;

        @Deprecated
        private BCallback<Integer> communityViewCallback;
        private ScreenCaptureCallback screenCaptureCallback;
        private BWidgetCallback bWidgetCallback;
        private Point widgetPosition;
        /**
         * Defaults to true, so a built config shows the widget unless setVisible changes it;
         * setVisible(null) stores null.
         */
        private Boolean isVisible = true;

        /**
         * Each call returns a new config holding the values set so far.
         */
        public WidgetConfig build() {
            return new WidgetConfig(this);
        }

        public Builder setAsyncScreenCaptureCallback(AsyncScreenCaptureCallback asyncScreenCaptureCallback) {
            this.asyncScreenCaptureCallback = asyncScreenCaptureCallback;
            return this;
        }

        @Deprecated
        public Builder setCommunityViewCallback(BCallback<Integer> communityViewCallback) {
            this.communityViewCallback = communityViewCallback;
            return this;
        }

        public Builder setScreenCaptureCallback(ScreenCaptureCallback screenCaptureCallback) {
            this.screenCaptureCallback = screenCaptureCallback;
            return this;
        }

        public Builder setVisible(Boolean visible) {
            isVisible = visible;
            return this;
        }

        public Builder setWidgetPosition(Point widgetPosition) {
            this.widgetPosition = widgetPosition;
            return this;
        }

        public Builder setbWidgetCallback(BWidgetCallback callback) {
            this.bWidgetCallback = callback;
            return this;
        }
    }

    protected AsyncScreenCaptureCallback asyncScreenCaptureCallback;

    @Deprecated
    private BCallback<Integer> communityViewCallback;

    protected ScreenCaptureCallback screenCaptureCallback;
    protected BWidgetCallback bWidgetCallback;
    protected Point widgetPosition;
    /**
     * Only the private constructor fills this in; a config made with the protected no-arg
     * constructor leaves it, like every other field, null.
     */
    protected Boolean isVisible;

    protected WidgetConfig() {
    }

    private WidgetConfig(Builder builder) {
        communityViewCallback = builder.communityViewCallback;
        screenCaptureCallback = builder.screenCaptureCallback;
        bWidgetCallback = builder.bWidgetCallback;
        widgetPosition = builder.widgetPosition;
        asyncScreenCaptureCallback = builder.asyncScreenCaptureCallback;
        isVisible = builder.isVisible;
    }

    public AsyncScreenCaptureCallback getAsyncScreenCaptureCallback() {
        return asyncScreenCaptureCallback;
    }

    @Deprecated
    BCallback<Integer> getCommunityViewCallback() {
        return communityViewCallback;
    }

    ScreenCaptureCallback getScreenCaptureCallback() {
        return screenCaptureCallback;
    }

    /**
     * Returns the boxed flag as stored; the widget's close() reads it only when a config exists.
     */
    Boolean getVisible() {
        return isVisible;
    }

    public Point getWidgetPosition() {
        return widgetPosition;
    }

    BWidgetCallback getbWidgetCallback() {
        return bWidgetCallback;
    }
}
