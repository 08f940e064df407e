/*
 * Creates a TTSActivity_ViewBinding for the given activity, passing the finder and source through
 * unchanged.
 */
package com.ralsaria.bncx.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TTSActivity_ViewBinder implements ViewBinder<TTSActivity> {
  @Override
  public Unbinder bind(Finder finder, TTSActivity target, Object source) {
    return new TTSActivity_ViewBinding<>(target, finder, source);
  }
}
