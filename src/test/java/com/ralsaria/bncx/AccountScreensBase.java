/*
 * Shared helpers for the account-screen tests, built on AppTestBase. Tests start from a logged-in
 * main screen, find list rows by the text of one of their child views, and drag a list up past its
 * end to make LoadListView page. They confirm dialogs with confirm.
 */
package com.ralsaria.bncx;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.ralsaria.bncx.activity.ListenOrderActivity;

import org.robolectric.shadows.ShadowAlertDialog;

/** Helpers of the account-screen jobs. */
public abstract class AccountScreensBase extends AppTestBase {

    /** Logs in as driver1 and taps buttons of the main screen (its panels' buttons included). */
    protected ListenOrderActivity mainAndTap(int... ids) {
        ListenOrderActivity main = loginAsDriver1();
        // The ids are clicked in order, so a panel's button can follow the button that opens that
        // panel.
        for (int id : ids) {
            main.findViewById(id).performClick();
        }
        return main;
    }

    /** The position of the row whose view id shows the text, or -1. */
    protected static int position(ListView list, int id, String shown) {
        // A linear scan that returns the first match, so with duplicate texts the lowest position
        // wins.
        for (int i = 0; i < rows(list); i++) {
            // Called on shown, so a row whose text is null simply does not match.
            if (shown.equals(text(row(list, i), id))) {
                return i;
            }
        }
        return -1;
    }

    protected static boolean shows(ListView list, int id, String shown) {
        return position(list, id, shown) >= 0;
    }

    /** A finger drawn slowly up the list, past its end. */
    protected static void swipeUp(ListView list) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        // Starts 5 px above the bottom edge, so the down event lands inside the list.
        float y = list.getHeight() - 5;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // 60 moves of 40 px, 100 ms apart: 2400 px up over 6 s, far enough to reach the end of a
        // short list.
        for (int i = 0; i < 60; i++) {
            y -= 40;
            t += 100;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Confirms the latest AlertDialog. */
    protected static void confirm() {
        // Clicks the positive button of the most recent AlertDialog.
        tap(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
    }
}
