/*
 * RaceStyle maps each racing discipline to a localized label string resource and a highlight
 * background drawable. Some disciplines share the same drawable. fromWsStyle turns a web-service
 * value into a constant by exact, case-sensitive name match, and any unmatched value becomes
 * INCONNU.
 */
package fr.obteto.turf.model;

import android.content.Context;

import fr.obteto.turf.R;

public enum RaceStyle {
    /** Racing discipline */
    PLAT(R.string.race_style_plat, R.drawable.highlight_bg_galop),
    ATTELE(R.string.race_style_attele, R.drawable.highlight_bg_attele),
    MONTE(R.string.race_style_monte, R.drawable.highlight_bg_trot),
    AMBLE(R.string.race_style_amble, R.drawable.highlight_bg_trot),
    STEEPLECHASE(R.string.race_style_steeplechase, R.drawable.highlight_bg_obstacle),
    HAIE(R.string.race_style_haie, R.drawable.highlight_bg_obstacle),
    CROSS(R.string.race_style_cross, R.drawable.highlight_bg_obstacle),
    INCONNU(R.string.race_style_other, R.drawable.highlight_bg_galop);

    /** i18n resource */
    private int raceStyleRes;
    private int highlightBgRes;

    /** Default constructor. */
    private RaceStyle(int raceStyleRes, int highlightBgRes) {
        this.raceStyleRes = raceStyleRes;
        this.highlightBgRes = highlightBgRes;
    }

    /** Localized label of the discipline */
    public String getValue(Context context) {
        // Resolves the label through the given Context, so the text follows the device locale.
        return context.getString(raceStyleRes);
    }

    /** Returns the information from the WS */
    public static RaceStyle fromWsStyle(String wsStyle) {
        for (RaceStyle raceStyle : RaceStyle.values()) {
            // name().equals(null) is false, so a null input falls through to INCONNU.
            if (raceStyle.name().equals(wsStyle)) {
                return raceStyle;
            }
        }
        return INCONNU;
    }

    public int getHighlightBgRes() {
        return highlightBgRes;
    }
}
