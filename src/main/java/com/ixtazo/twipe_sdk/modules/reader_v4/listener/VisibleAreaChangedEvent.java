package com.ixtazo.twipe_sdk.modules.reader_v4.listener;

/**
 * The reader's change of the visible area over its replica pages.
 */
public class VisibleAreaChangedEvent {

    /**
     * The part of one visible page that is in view.
     */
    public static class VisiblePart {

        private final float percentageInView;

        /**
         * @param percentageInView Share of the page that is in view, 0 to 100.
         */
        public VisiblePart(float percentageInView) {
            this.percentageInView = percentageInView;
        }

        public float getPercentageInView() {
            return percentageInView;
        }
    }
}
