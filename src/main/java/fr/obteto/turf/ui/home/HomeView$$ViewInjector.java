/*
 * Binds the seven view fields of a HomeView to the child views with matching resource ids, and
 * clears them again. inject looks up each id in the given source through the finder, casts the
 * view to the field's type and stores it on the target. reset sets the same fields back to null.
 */
package fr.obteto.turf.ui.home;

import android.view.View;

import butterknife.ButterKnife;

import fr.obteto.turf.R;

public class HomeView$$ViewInjector {
  /**
   * Each lookup is required and carries a field description for the error it reports when the id
   * is missing. A view of another class in the layout makes the cast fail at run time.
   */
  public static void inject(ButterKnife.Finder finder, fr.obteto.turf.ui.home.HomeView target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.race_list_sticky_header, "field 'mRaceListStickyHeader'");
    target.mRaceListStickyHeader = (android.view.ViewGroup) view;
    view = finder.findRequiredView(source, R.id.highlightsPager, "field 'mHighlightsPager'");
    target.mHighlightsPager = (fr.obteto.turf.ui.home.highlights.HighlightsPager) view;
    view = finder.findRequiredView(source, R.id.progress_bar, "field 'mProgressBar'");
    target.mProgressBar = (android.widget.ProgressBar) view;
    view = finder.findRequiredView(source, R.id.update_btn, "field 'mUpdateBtn'");
    target.mUpdateBtn = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.race_list_view, "field 'mRaceListView'");
    target.mRaceListView = (android.widget.ListView) view;
    view = finder.findRequiredView(source, R.id.race_list_view_container, "field 'mRaceListViewContainer'");
    target.mRaceListViewContainer = (android.widget.FrameLayout) view;
    view = finder.findRequiredView(source, R.id.today_races_headline, "field 'mTodayRacesHeadline'");
    target.mTodayRacesHeadline = (android.widget.TextView) view;
  }

  /**
   * Drops every reference set by inject, so the target no longer holds its child views.
   */
  public static void reset(fr.obteto.turf.ui.home.HomeView target) {
    target.mRaceListStickyHeader = null;
    target.mHighlightsPager = null;
    target.mProgressBar = null;
    target.mUpdateBtn = null;
    target.mRaceListView = null;
    target.mRaceListViewContainer = null;
    target.mTodayRacesHeadline = null;
  }
}
