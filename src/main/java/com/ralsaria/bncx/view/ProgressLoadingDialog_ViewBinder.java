/*
 * ButterKnife's per-class binder for ProgressLoadingDialog: bind creates the ViewBinding that
 * looks up and assigns the dialog's views.
 */
package com.ralsaria.bncx.view;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ProgressLoadingDialog_ViewBinder implements ViewBinder<ProgressLoadingDialog> {
  @Override
  public Unbinder bind(Finder finder, ProgressLoadingDialog target, Object source) {
    return new ProgressLoadingDialog_ViewBinding<>(target, finder, source);
  }
}
