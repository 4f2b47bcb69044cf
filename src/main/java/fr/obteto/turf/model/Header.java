/*
 * Three header levels, LVL_1 to LVL_3, mapped to zero-based levels 0 to 2.
 */
package fr.obteto.turf.model;

public enum Header {
    LVL_1(0), LVL_2(1), LVL_3(2);

    private int level;

    Header(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
