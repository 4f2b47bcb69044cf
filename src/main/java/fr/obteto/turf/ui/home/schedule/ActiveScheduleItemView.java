package fr.obteto.turf.ui.home.schedule;

import android.content.Context;
import android.util.AttributeSet;

import fr.obteto.turf.model.Race;

/**
 * Row of the active schedule list: the race row of {@link RaceScheduleItemView}, titled with its
 * meeting, since the list mixes the races of every meeting.
 */
public class ActiveScheduleItemView extends RaceScheduleItemView {

    public ActiveScheduleItemView(final Context context) {
        super(context);
    }

    public ActiveScheduleItemView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void bindTitle(final Race race) {
        mRaceTitleTxtView.setText(race.getFormattedRaceId(getContext()));
    }
}
