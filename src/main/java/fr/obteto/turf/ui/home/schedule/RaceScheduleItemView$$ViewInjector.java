/*
 * Binds the layout views of a RaceScheduleItemView to its fields. inject looks up each view by id
 * in the given source through the ButterKnife finder and casts it to the field's type, and reset
 * clears the same fields. findRequiredView fails when an id is absent and names the field in its
 * message, so every listed id must exist in the inflated layout.
 */
package fr.obteto.turf.ui.home.schedule;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import fr.obteto.turf.R;

public class RaceScheduleItemView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final fr.obteto.turf.ui.home.schedule.RaceScheduleItemView target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header_container, "field 'mBackground'");
    target.mBackground = (View) view;
    view = finder.findRequiredView(source, R.id.header_title, "field 'mRaceTitleTxtView'");
    target.mRaceTitleTxtView = (TextView) view;
    view = finder.findRequiredView(source, R.id.departure_time, "field 'mRaceDepartureTimeTxtView'");
    target.mRaceDepartureTimeTxtView = (TextView) view;
    view = finder.findRequiredView(source, R.id.race_details, "field 'mRaceDetailsTxtView'");
    target.mRaceDetailsTxtView = (TextView) view;
    view = finder.findRequiredView(source, R.id.race_type, "field 'mRaceTypeTxtView'");
    target.mRaceTypeTxtView = (TextView) view;
    view = finder.findRequiredView(source, R.id.race_finish_order, "field 'mRaceFinishOrderTxtView'");
    target.mRaceFinishOrderTxtView = (TextView) view;
    view = finder.findRequiredView(source, R.id.race_bet_event, "field 'mRaceBetEventImgView'");
    target.mRaceBetEventImgView = (ImageView) view;
  }

  /**
   * Sets each injected field back to null, dropping the view references that inject took.
   */
  public static void reset(fr.obteto.turf.ui.home.schedule.RaceScheduleItemView target) {
    target.mBackground = null;
    target.mRaceTitleTxtView = null;
    target.mRaceDepartureTimeTxtView = null;
    target.mRaceDetailsTxtView = null;
    target.mRaceTypeTxtView = null;
    target.mRaceFinishOrderTxtView = null;
    target.mRaceBetEventImgView = null;
  }
}
