package fr.obteto.turf.core.misc;

/**
 * QUARTER_HOUR_MILLIS is 15 * 60 * 1000 = 900,000 ms. TWO_AND_HALF_MINUTES_MILLIS is 150 * 1000 = 150,000 ms.
 */
public final class Time {
    /**
     * Number of milliseconds in a quarter hour (15 minutes).
     */
    public static final int QUARTER_HOUR_MILLIS = 15 * 60 * 1000;

    /**
     * Number of milliseconds in two and a half minutes.
     */
    public static final int TWO_AND_HALF_MINUTES_MILLIS = 150 * 1000;

    /**
     * Throws, so even reflective instantiation fails.
     */
    private Time() {
        throw new UnsupportedOperationException();
    }
}
