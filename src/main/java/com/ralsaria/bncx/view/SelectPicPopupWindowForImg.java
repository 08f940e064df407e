/*
 * Behaves exactly like SelectPicPopupWindow, with the same layout, buttons and listener routing,
 * as a distinct type.
 */
package com.ralsaria.bncx.view;

import android.app.Activity;
import android.view.View;

/**
 * The photo popup of the suggestion form's image; the same choices as SelectPicPopupWindow.
 */
public class SelectPicPopupWindowForImg extends SelectPicPopupWindow {

    public SelectPicPopupWindowForImg(Activity context, View.OnClickListener itemsOnClick) {
        super(context, itemsOnClick);
    }
}
