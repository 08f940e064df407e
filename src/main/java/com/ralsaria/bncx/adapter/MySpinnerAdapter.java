/*
 * An ArrayAdapter of strings that uses the platform's simple spinner layouts for the closed item
 * and the drop-down rows.
 */
package com.ralsaria.bncx.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Spinner adapter for the setting screen's time options, one text row per option.
 */
public class MySpinnerAdapter extends ArrayAdapter<String> {

    public MySpinnerAdapter(Context context, ArrayList<String> items) {
        super(context, android.R.layout.simple_spinner_item, items);
        // Without this call the drop-down rows would reuse the closed item's layout.
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
