package fr.obteto.turf.core.misc;

import android.content.Context;
import android.os.Build;
import android.view.ViewTreeObserver;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers for dates, texts, screen sizes and API levels shared by the home screen.
 */
public final class Compatibility {

    private Compatibility() {
        throw new UnsupportedOperationException();
    }

    /**
     * True when both dates fall on the same calendar day of the device's time zone.
     */
    public static boolean isSameDay(Date date1, Date date2) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(date1);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(date2);
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
                && calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * "lundi 3 mars" gives "Lundi 3 mars".
     */
    public static String upperCaseFirstLetter(String text) {
        return text.substring(0, 1).toUpperCase(Locale.FRANCE) + text.substring(1);
    }

    /**
     * True when the running platform is at least the given API level.
     */
    public static boolean isCompatible(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    @SuppressWarnings("deprecation")
    public static void removeOnGlobalLayoutListener(ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (isCompatible(Build.VERSION_CODES.JELLY_BEAN)) {
            observer.removeOnGlobalLayoutListener(listener);
        } else {
            observer.removeGlobalOnLayoutListener(listener);
        }
    }

    /**
     * Screen width in pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int convertDpToIntPixel(float dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The colour resource as an HTML colour, "#rrggbb", with its alpha dropped.
     */
    @SuppressWarnings("deprecation")
    public static String getHtmlColorHex(int colorRes, Context context) {
        return String.format("#%06x", context.getResources().getColor(colorRes) & 0xFFFFFF);
    }
}
