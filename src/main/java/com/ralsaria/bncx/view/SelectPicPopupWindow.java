/*
 * Builds a full-width popup as tall as its content from a layout. The two photo buttons share the
 * caller's listener, which receives the clicked view and tells the buttons apart by its id. The
 * cancel button only dismisses. Being focusable and outside-touchable with a background set lets a
 * tap outside the popup close it.
 */
package com.ralsaria.bncx.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ralsaria.bncx.R;

/**
 * Bottom popup to take a photo or pick one from the gallery. Clicks on takePhotoBtn and
 * pickPhotoBtn go to the given listener; cancel, or a tap outside, only dismisses.
 */
public class SelectPicPopupWindow extends PopupWindow {

    public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        // No parent is given, so the popup's size comes from setWidth and setHeight below, not
        // from the layout root's params.
        View view = LayoutInflater.from(context).inflate(R.layout.select_pic_popup_window, null);
        view.findViewById(R.id.takePhotoBtn).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.pickPhotoBtn).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.select_pic_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // Fully transparent, so only the layout's own look shows. A background has to be set for
        // outside touches to dismiss the popup on older platform levels.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }
}
