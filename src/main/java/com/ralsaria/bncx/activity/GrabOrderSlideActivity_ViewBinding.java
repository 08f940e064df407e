/*
 * Wires GrabOrderSlideActivity's view fields to their layout views with ButterKnife and routes
 * clicks on three of them to the activity's onViewClicked. The constructor looks up each view by
 * id and fails if a required view is missing or has the wrong type. It keeps the three clickable
 * views so that unbind can detach their listeners. unbind nulls every field it set, clears those
 * listeners and drops the target, and it may run only once.
 */
package com.ralsaria.bncx.activity;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.ralsaria.bncx.R;

public class GrabOrderSlideActivity_ViewBinding<T extends GrabOrderSlideActivity> implements
    Unbinder {
  /**
   * Cleared by unbind; a null value marks the bindings as already released.
   */
  protected T target;

  /**
   * Kept only so that unbind can remove the click listener set on this view; the next two fields
   * serve the same role.
   */
  private View view2131165637;

  private View view2131165600;

  private View view2131165250;

  public GrabOrderSlideActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from source or the view is not a TextView,
    // so layout and field types must stay in step.
    target.pageNumber = finder.findRequiredViewAsType(source, R.id.page, "field 'pageNumber'", TextView.class);
    target.progressBar = finder.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.viewpager = finder.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
    // The grab button needs both a field and a click handler, so the raw view is found first, cast
    // into the field, and kept for listener removal.
    view2131165637 = finder.findRequiredView(source, R.id.grab, "field 'grab' and method 'onViewClicked'");
    target.grab = finder.castView(view2131165637, R.id.grab, "field 'grab'", Button.class);
    // The debouncing listener guards against rapid repeated taps. All three clickable views share
    // onViewClicked, which must tell them apart by the view passed in.
    view2131165637.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.actGrabDelay2grabTv = finder.findRequiredViewAsType(source, R.id.act_grab_delay2grab_tv, "field 'actGrabDelay2grabTv'", TextView.class);
    target.delayLayoutLlTv = finder.findRequiredViewAsType(source, R.id.delay_layout_ll_tv, "field 'delayLayoutLlTv'", TextView.class);
    view2131165600 = finder.findRequiredView(source, R.id.delay_layout_ll, "field 'delayLayoutLl' and method 'onViewClicked'");
    target.delayLayoutLl = finder.castView(view2131165600, R.id.delay_layout_ll, "field 'delayLayoutLl'", LinearLayout.class);
    view2131165600.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.actGrabDelay2closeOrderStatestrTv = finder.findRequiredViewAsType(source, R.id.act_grab_delay2close_order_statestr_tv, "field 'actGrabDelay2closeOrderStatestrTv'", TextView.class);
    target.actGrabDelay2closeTv = finder.findRequiredViewAsType(source, R.id.act_grab_delay2close_tv, "field 'actGrabDelay2closeTv'", TextView.class);
    view2131165250 = finder.findRequiredView(source, R.id.act_grab_delay2close_layout, "field 'actGrabDelay2closeLayout' and method 'onViewClicked'");
    target.actGrabDelay2closeLayout = finder.castView(view2131165250, R.id.act_grab_delay2close_layout, "field 'actGrabDelay2closeLayout'", LinearLayout.class);
    view2131165250.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.noTouch = finder.findRequiredViewAsType(source, R.id.noTouch, "field 'noTouch'", FrameLayout.class);
    target.loading = finder.findRequiredViewAsType(source, R.id.progress_loading, "field 'loading'", ProgressBar.class);
    target.loadingText = finder.findRequiredViewAsType(source, R.id.loadingText, "field 'loadingText'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call fails here instead of touching views that were already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.pageNumber = null;
    target.progressBar = null;
    target.viewpager = null;
    target.grab = null;
    target.actGrabDelay2grabTv = null;
    target.delayLayoutLlTv = null;
    target.delayLayoutLl = null;
    target.actGrabDelay2closeOrderStatestrTv = null;
    target.actGrabDelay2closeTv = null;
    target.actGrabDelay2closeLayout = null;
    target.noTouch = null;
    target.loading = null;
    target.loadingText = null;

    // Removing the listeners stops these views from holding the activity through the anonymous
    // classes.
    view2131165637.setOnClickListener(null);
    view2131165637 = null;
    view2131165600.setOnClickListener(null);
    view2131165600 = null;
    view2131165250.setOnClickListener(null);
    view2131165250 = null;

    this.target = null;
  }
}
