package fr.obteto.turf.ui.home.schedule;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Row of the active schedule list: the race row of {@link RaceScheduleItemView}.
 */
public class ActiveScheduleItemView extends RaceScheduleItemView {

    public ActiveScheduleItemView(final Context context) {
        super(context);
    }

    public ActiveScheduleItemView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
}
