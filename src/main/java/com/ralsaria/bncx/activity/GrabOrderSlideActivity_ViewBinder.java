/*
 * ButterKnife factory that builds a GrabOrderSlideActivity_ViewBinding for the activity; the
 * returned Unbinder later releases those views.
 */
package com.ralsaria.bncx.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class GrabOrderSlideActivity_ViewBinder implements ViewBinder<GrabOrderSlideActivity> {
  @Override
  public Unbinder bind(Finder finder, GrabOrderSlideActivity target, Object source) {
    return new GrabOrderSlideActivity_ViewBinding<>(target, finder, source);
  }
}
