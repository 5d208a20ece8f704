/*
 * Binds the seven TextViews of FragLibStats to the matching view ids and clears them again.
 * `inject` runs when FragLibStats calls `ButterKnife.inject` on its inflated stats view, and
 * `reset` runs from `ButterKnife.reset` in `onDestroy`.
 */
package com.renmeren.kaoba.afrag;

import android.widget.TextView;

import butterknife.ButterKnife;

import com.renmeren.kaoba.R;

public class FragLibStats$$ViewInjector {
  /**
   * `findRequiredView` looks each id up in the given source view; the quoted field name is used in
   * the error if an id is not found.
   */
  public static void inject(ButterKnife.Finder finder, final FragLibStats target, Object source) {
    target.tvTitle = (TextView) finder.findRequiredView(source, R.id.tv_titile, "field 'tvTitle'");
    target.tvCount = (TextView) finder.findRequiredView(source, R.id.tv_count, "field 'tvCount'");
    target.tvRight = (TextView) finder.findRequiredView(source, R.id.tv_right, "field 'tvRight'");
    target.tvTimes = (TextView) finder.findRequiredView(source, R.id.tv_times, "field 'tvTimes'");
    target.tvMax = (TextView) finder.findRequiredView(source, R.id.tv_max, "field 'tvMax'");
    target.tvMin = (TextView) finder.findRequiredView(source, R.id.tv_min, "field 'tvMin'");
    target.tvAvg = (TextView) finder.findRequiredView(source, R.id.tv_avg, "field 'tvAvg'");
  }

  /**
   * Nulls every bound field so the fragment keeps no references to the views after destruction.
   */
  public static void reset(FragLibStats target) {
    target.tvTitle = null;
    target.tvCount = null;
    target.tvRight = null;
    target.tvTimes = null;
    target.tvMax = null;
    target.tvMin = null;
    target.tvAvg = null;
  }
}
