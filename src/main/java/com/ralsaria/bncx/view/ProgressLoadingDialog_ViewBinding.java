/*
 * Assigns the five view fields of ProgressLoadingDialog and clears them again. The constructor
 * looks up each view by ID in the source as the required type, and the quoted text names the field
 * in error messages. unbind sets the fields to null and drops the target.
 */
package com.ralsaria.bncx.view;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.ralsaria.bncx.R;

public class ProgressLoadingDialog_ViewBinding<T extends ProgressLoadingDialog> implements Unbinder {
  protected T target;

  public ProgressLoadingDialog_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup is required, so a view missing from the layout makes binding fail during
    // onCreate rather than later on use.
    target.progressIcon = finder.findRequiredViewAsType(source, R.id.progress_icon, "field 'progressIcon'", ImageView.class);
    target.progressBarTitle = finder.findRequiredViewAsType(source, R.id.progress_bar_title, "field 'progressBarTitle'", TextView.class);
    target.progressBarMessage = finder.findRequiredViewAsType(source, R.id.progress_bar_message, "field 'progressBarMessage'", TextView.class);
    target.progressBar = finder.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.progressBarCancel = finder.findRequiredViewAsType(source, R.id.progress_bar_cancel, "field 'progressBarCancel'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds the target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.progressIcon = null;
    target.progressBarTitle = null;
    target.progressBarMessage = null;
    target.progressBar = null;
    target.progressBarCancel = null;

    this.target = null;
  }
}
