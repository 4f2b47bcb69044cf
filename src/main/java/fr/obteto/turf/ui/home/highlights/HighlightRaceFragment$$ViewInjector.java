/*
 * Binds the views of HighlightRaceFragment's layout to its fields and wires one click handler, and
 * undoes the field binding. ButterKnife.inject, called from the fragment's onViewCreated, runs
 * inject once the layout is inflated. reset nulls the same ten view fields so the fragment no
 * longer holds the old view tree.
 */
package fr.obteto.turf.ui.home.highlights;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import fr.obteto.turf.R;

public class HighlightRaceFragment$$ViewInjector {
  /**
   * Each lookup goes through findRequiredView, which throws when the id is absent from the layout;
   * the description string names the field or method in that error. Each cast assumes the id
   * belongs to a view of the field's type.
   */
  public static void inject(ButterKnife.Finder finder, final HighlightRaceFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.highlight_bg, "field 'mHighlightBg'");
    target.mHighlightBg = (ImageView) view;
    view = finder.findRequiredView(source, R.id.race_title, "field 'mRaceTitle'");
    target.mRaceTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.race_date, "field 'mRaceDate'");
    target.mRaceDate = (TextView) view;
    view = finder.findRequiredView(source, R.id.race_track, "field 'mRaceTrack'");
    target.mRaceTrack = (TextView) view;
    view = finder.findRequiredView(source, R.id.race_type, "field 'mRaceType'");
    target.mRaceType = (TextView) view;
    view = finder.findRequiredView(source, R.id.money_box, "field 'mMoneyBox'");
    target.mMoneyBox = (TextView) view;
    view = finder.findRequiredView(source, R.id.race_details, "field 'mRaceDetails'");
    target.mRaceDetails = (TextView) view;
    view = finder.findRequiredView(source, R.id.finished_race_container, "field 'mRaceFinishedContainer'");
    target.mRaceFinishedContainer = (ViewGroup) view;
    view = finder.findRequiredView(source, R.id.race_finished_details, "field 'mRaceFinishedDetails'");
    target.mRaceFinishedDetails = (TextView) view;
    view = finder.findRequiredView(source, R.id.plus_number, "field 'mPlusNumber'");
    target.mPlusNumber = (TextView) view;
    // The main container is not kept in a field. It is looked up only to attach a listener that
    // forwards every tap to onHighlightClicked.
    view = finder.findRequiredView(source, R.id.main_container, "method 'onHighlightClicked'");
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
   * Only the fields are cleared; the click listener stays on the old container view.
   */
  public static void reset(HighlightRaceFragment target) {
    target.mHighlightBg = null;
    target.mRaceTitle = null;
    target.mRaceDate = null;
    target.mRaceTrack = null;
    target.mRaceType = null;
    target.mMoneyBox = null;
    target.mRaceDetails = null;
    target.mRaceFinishedContainer = null;
    target.mRaceFinishedDetails = null;
    target.mPlusNumber = null;
  }
}
