package com.melmerix.tank;

/**
 * Styleable arrays the custom views read by index. Each array is the one aapt builds from
 * res/values/attrs.xml, so its order is the order of the indexes the views read.
 */
public final class ResourceIds {

    private ResourceIds() {
    }

    public static final class StyleableIds {

        private StyleableIds() {
        }

        /** [0] press effect enabled. */
        public static final int[] tankButton = R.styleable.tankButton;

        /** [0] pressEffectDisabled, [1] rotation, [2] translateXRatio, [3] translateYRatio. */
        public static final int[] TankTextView = R.styleable.TankTextView;

        /** [0] direction, [1] text, [2] textColor, [3] textSize. */
        public static final int[] verticaltextview = R.styleable.verticaltextview;

        /**
         * [0] alpha, [1] centered, [2] color, [3] framerate, [4] rippleDuration, [5] ripplePadding,
         * [6] type, [7] zoom, [8] zoomDuration, [9] zoomScale.
         */
        public static final int[] RippleView = R.styleable.RippleView;
    }
}
