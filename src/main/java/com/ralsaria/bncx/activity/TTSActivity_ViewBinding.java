/*
 * Binds TTSActivity's recyclerview field to the RecyclerView with id recyclerview, failing in the
 * constructor if the layout lacks it; unbind clears the field and its own target reference.
 */
package com.ralsaria.bncx.activity;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.ralsaria.bncx.R;

/**
 * Fills TTSActivity's recyclerview field from the layout.
 */
public class TTSActivity_ViewBinding<T extends TTSActivity> implements Unbinder {
  protected T target;

  public TTSActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.recyclerview = finder.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerview = null;

    this.target = null;
  }
}
