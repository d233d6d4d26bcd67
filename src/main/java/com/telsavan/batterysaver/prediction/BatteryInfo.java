package com.telsavan.batterysaver.prediction;

/**
 * Shapes of the battery time estimate that PredictionService hands to BatteryDataController.
 */
public class BatteryInfo {

    /**
     * What the estimate counts down to. NONE means the battery is full on the charger, so there is
     * nothing to count.
     */
    public enum PredictionUntilWhat {
        NONE, UNTIL_CHARGED, UNTIL_DRAINED
    }

    public static class RelativeTime {
        public int days;
        public int hours;
        public int minutes;

        /**
         * Splits a duration into whole days, hours and minutes; seconds are dropped.
         */
        public RelativeTime(long millis) {
            long totalMinutes = millis / 60000;
            days = (int) (totalMinutes / (24 * 60));
            hours = (int) (totalMinutes / 60 % 24);
            minutes = (int) (totalMinutes % 60);
        }
    }
}
