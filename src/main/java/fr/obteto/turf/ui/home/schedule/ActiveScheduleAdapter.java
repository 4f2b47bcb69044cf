/*
 * Presents a Schedule as a list of its races in date order, one row per race. Each row is bound by
 * looking up the race's meeting through its internal meeting number and passing both to an
 * ActiveScheduleItemView. The row layout given as viewResId must therefore inflate to that type.
 */
package fr.obteto.turf.ui.home.schedule;

import android.content.Context;
import android.view.View;

import fr.obteto.turf.core.adapter.BaseAdapter;
import fr.obteto.turf.model.Meeting;
import fr.obteto.turf.model.Race;
import fr.obteto.turf.model.Schedule;

public class ActiveScheduleAdapter extends BaseAdapter<Schedule> {

    public ActiveScheduleAdapter(final Context context, final int viewResId, final Schedule data) {
        super(context, viewResId, data);
    }


    /*
     * BaseAdapter methods
     */

    @Override
    protected void bindView(final int position, final View view) {
        final Race race;
        final Meeting meeting;

        race = getItem(position);
        meeting = getData().getMeetingByInternalNumber(race.getMeetingNumber());
        ((ActiveScheduleItemView) view).bind(meeting, race);
    }

    @Override
    public int getCount() {
        return getData().getRacesSortByDate().size();
    }

    @Override
    public Race getItem(final int position) {
        return getData().getRacesSortByDate().get(position);
    }

    @Override
    public long getItemId(final int position) {
        return getItem(position).getId();
    }
}
