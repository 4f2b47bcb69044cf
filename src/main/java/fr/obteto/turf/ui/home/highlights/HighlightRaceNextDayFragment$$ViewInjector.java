/*
 * Binds the five view fields of HighlightRaceNextDayFragment to their ids in the next-day layout
 * and sends taps on the main container to onHighlightClicked. reset nulls those fields again, and
 * the fragment calls it from onDestroyView.
 */
package fr.obteto.turf.ui.home.highlights;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import fr.obteto.turf.R;

public class HighlightRaceNextDayFragment$$ViewInjector {
  /**
   * findRequiredView throws if an id is missing, naming the field or method from the description
   * string. Each cast assumes the matching view type.
   */
  public static void inject(ButterKnife.Finder finder, final HighlightRaceNextDayFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.highlight_next_day_bg, "field 'mHighlightBg'");
    target.mHighlightBg = (ImageView) view;
    view = finder.findRequiredView(source, R.id.race_next_day_title, "field 'mRaceTitle'");
    target.mRaceTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.race_next_day_track, "field 'mRaceTrack'");
    target.mRaceTrack = (TextView) view;
    view = finder.findRequiredView(source, R.id.race_next_day_type, "field 'mRaceType'");
    target.mRaceType = (TextView) view;
    view = finder.findRequiredView(source, R.id.money_next_day_box, "field 'mMoneyBox'");
    target.mMoneyBox = (TextView) view;
    view = finder.findRequiredView(source, R.id.main_next_day_container, "method 'onHighlightClicked'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View view) {
          target.onHighlightClicked();
        }
      });
  }

  /**
   * The click listener stays on the old view; only the references held by the fragment are
   * dropped.
   */
  public static void reset(HighlightRaceNextDayFragment target) {
    target.mHighlightBg = null;
    target.mRaceTitle = null;
    target.mRaceTrack = null;
    target.mRaceType = null;
    target.mMoneyBox = null;
  }
}
