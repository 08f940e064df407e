/*
 * Lets the user edit order-taking preferences and commits them to global state only after
 * confirmation. Each two-option row keeps its pending choice in a boolean field seeded from the
 * matching CustomApp static. A shared click listener updates that field and moves the highlight
 * drawable to the tapped view. Two spinners list delay values taken from comma-separated config
 * strings or App defaults, and record the chosen string. Confirming the save dialog copies every
 * choice back to CustomApp, persists it through SPUtils, posts a "work_status" event on EventBus
 * and closes the screen; cancelling writes nothing.
 */
package com.ralsaria.bncx.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralsaria.bncx.App;
import com.ralsaria.bncx.CustomApp;
import com.ralsaria.bncx.R;
import com.ralsaria.bncx.adapter.MySpinnerAdapter;
import com.ralsaria.bncx.entity.MessageBean;
import com.ralsaria.bncx.utils.SPUtils;
import com.ralsaria.bncx.view.ExitDialog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class SettingActivity extends BaseActivity {
    /**
     * Option views used as buttons. The selected one in each group shows the evluate_y_xml_new
     * drawable, and the others have their background cleared to color 0 (transparent).
     */
    private TextView wxKilo2Btn = null,
            wxKilo3Btn = null,
            wxKilo4Btn = null,
            orderTypeSSBtn = null,
            orderTypeYYBtn = null,
            orderTypeQBBtn = null,
            orderCallOn = null,
            orderCallOff = null,
            grabShortButton = null,
            grabLongButton = null,
            workTrue = null,
            workFalse = null,
            routeWalk = null,
            routeDrive = null
            ;
    private RelativeLayout routeRelativeLayout = null;

    private LinearLayout routeLinearLayout = null;

    private Button saveBtn = null;

    //是否开启来单响
    private boolean isOrderCall = CustomApp.IS_ORDER_CALL;

    //是否开启抢单长模式
    private boolean isGrabLong = CustomApp.IS_GRAB_BUTTON_LONG;

    //是否开启正常工作模式
    private boolean isWorkStatus = CustomApp.IS_WORK_STATUS;

    //路线规划方式，true 为步行
    private boolean routePlan = CustomApp.ROUTE_PLAN;

    private Spinner spinner = null;

    private Spinner spinner2 = null;

    /**
     * Raw text of the selected item of the first spinner, without the "000" suffix that showDialog
     * appends before parsing. It stays null until the spinner reports a selection.
     */
    private String delayTime;

    /**
     * Raw text of the selected item of the second spinner, handled the same way as delayTime.
     */
    private String deleteTime;

    /**
     * Backing data for spinner. Positions match spinner indexes, so list.get(i) in the selection
     * listener returns the item shown at position i.
     */
    private ArrayList<String> list = new ArrayList<String>();

    private ArrayList<String> list2 = new ArrayList<String>();

    @Override
    protected void onResume() {
        super.onResume();
        // The flag stays true from resume until stop, so it also covers the time the screen is
        // paused but still visible.
        App.settingIsShow = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        App.settingIsShow = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_setting);
        addAct(this);
        setTitle(getString(R.string.SettingActivity_jiedanshezhi));

        spinner = (Spinner) findViewById(R.id.spinner);
        spinner2 = (Spinner) findViewById(R.id.spinner2);

        wxKilo2Btn = (TextView) findViewById(R.id.act_setting_wx_kilo2);
        wxKilo3Btn = (TextView) findViewById(R.id.act_setting_wx_kilo3);
        wxKilo4Btn = (TextView) findViewById(R.id.act_setting_wx_kilo4);
        orderTypeSSBtn = (TextView) findViewById(R.id.act_setting_order_type_ss);
        orderTypeYYBtn = (TextView) findViewById(R.id.act_setting_order_type_yy);
        orderTypeQBBtn = (TextView) findViewById(R.id.act_setting_order_type_qb);
        orderCallOn = (TextView) findViewById(R.id.act_setting_order_call_on);
        orderCallOff = (TextView) findViewById(R.id.act_setting_order_type_off);
        grabShortButton = (TextView) findViewById(R.id.short_button);
        grabLongButton = (TextView) findViewById(R.id.long_button);
        workTrue = (TextView) findViewById(R.id.work_true);
        workFalse = (TextView) findViewById(R.id.work_false);
        routeWalk = (TextView) findViewById(R.id.route_walk);
        routeDrive = (TextView) findViewById(R.id.route_drive);
        routeRelativeLayout = (RelativeLayout) findViewById(R.id.routeRelativeLayout);
        routeLinearLayout = (LinearLayout) findViewById(R.id.routeLinearLayout);

        // All eight two-option views share one listener that branches on view id. The kilo and
        // order-type groups each have their own listener that only moves the highlight.
        orderCallOn.setOnClickListener(onOrderCallBtnClickListener);
        orderCallOff.setOnClickListener(onOrderCallBtnClickListener);
        grabShortButton.setOnClickListener(onOrderCallBtnClickListener);
        grabLongButton.setOnClickListener(onOrderCallBtnClickListener);
        workTrue.setOnClickListener(onOrderCallBtnClickListener);
        workFalse.setOnClickListener(onOrderCallBtnClickListener);
        routeWalk.setOnClickListener(onOrderCallBtnClickListener);
        routeDrive.setOnClickListener(onOrderCallBtnClickListener);

        wxKilo2Btn.setOnClickListener(onKiloBtnClickListener);
        wxKilo3Btn.setOnClickListener(onKiloBtnClickListener);
        wxKilo4Btn.setOnClickListener(onKiloBtnClickListener);
        orderTypeSSBtn.setOnClickListener(onOrderTypeBtnClickListener);
        orderTypeYYBtn.setOnClickListener(onOrderTypeBtnClickListener);
        orderTypeQBBtn.setOnClickListener(onOrderTypeBtnClickListener);
        saveBtn = (Button) findViewById(R.id.act_setting_save_btn);

        saveBtn.setOnClickListener(onSaveBtnClickListener);

        // Highlight the option matching the stored static. The pending fields were seeded from the
        // same statics, so the screen and the state agree at start.
        if (CustomApp.IS_ORDER_CALL) {
            orderCallOn.setBackgroundColor(0);
            orderCallOn.setBackgroundResource(R.drawable.evluate_y_xml_new);
        } else {
            orderCallOff.setBackgroundColor(0);
            orderCallOff.setBackgroundResource(R.drawable.evluate_y_xml_new);
        }
        if (TextUtils.equals("ud464", "u87157")) {
            orderCallOff.setVisibility(View.GONE);
        }
        if (CustomApp.IS_GRAB_BUTTON_LONG) {
            grabLongButton.setBackgroundColor(0);
            grabLongButton.setBackgroundResource(R.drawable.evluate_y_xml_new);
        } else {
            grabShortButton.setBackgroundColor(0);
            grabShortButton.setBackgroundResource(R.drawable.evluate_y_xml_new);
        }
        if (CustomApp.IS_WORK_STATUS) {
            workTrue.setBackgroundColor(0);
            workTrue.setBackgroundResource(R.drawable.evluate_y_xml_new);
        } else {
            workFalse.setBackgroundColor(0);
            workFalse.setBackgroundResource(R.drawable.evluate_y_xml_new);
        }
        // The route choice rows are hidden when the configured distance calculation type is "2".
        // routePlan still holds its seeded value and is saved either way.
        if (CustomApp.getInstance().getConfigs().getDclient_order_distance_calc_type().equals("2")) {
            routeRelativeLayout.setVisibility(View.GONE);
            routeLinearLayout.setVisibility(View.GONE);
        } else {
            routeRelativeLayout.setVisibility(View.VISIBLE);
            routeLinearLayout.setVisibility(View.VISIBLE);
        }
        if (CustomApp.ROUTE_PLAN) {
            routeWalk.setBackgroundColor(0);
            routeWalk.setBackgroundResource(R.drawable.evluate_y_xml_new);
        } else {
            routeDrive.setBackgroundColor(0);
            routeDrive.setBackgroundResource(R.drawable.evluate_y_xml_new);

        }

        initContry();


    }

    private View.OnClickListener onSaveBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDialog();

        }
    };

    private View.OnClickListener onOrderTypeBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clear all three views, then highlight the tapped one, so exactly one option in the
            // group is marked.
            resetOrderTypeBtns();
            v.setBackgroundResource(R.drawable.evluate_y_xml_new);
        }
    };

    private View.OnClickListener onKiloBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            resetWxKiloBtns();
            v.setBackgroundResource(R.drawable.evluate_y_xml_new);
        }
    };

    private View.OnClickListener onOrderCallBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each case first clears both views of its pair, then sets the pending field. The
            // highlight is applied after the switch to whichever view was tapped. Nothing reaches
            // CustomApp until the save dialog is confirmed.
            switch (v.getId()) {
                case R.id.act_setting_order_type_off:
                    resetOrderCallBtns();
                    isOrderCall = false;
                    break;
                case R.id.act_setting_order_call_on:
                    resetOrderCallBtns();
                    isOrderCall = true;
                    break;
                case R.id.short_button:
                    resetGrabButton();
                    isGrabLong = false;
                    break;
                case R.id.long_button:
                    resetGrabButton();
                    isGrabLong = true;
                    break;
                case R.id.work_true:
                    resetWorkStatus();
                    isWorkStatus = true;
                    break;
                case R.id.work_false:
                    resetWorkStatus();
                    isWorkStatus = false;
                    break;
                case R.id.route_walk:
                    resetRoutePlan();
                    routePlan = true;
                    break;
                case R.id.route_drive:
                    resetRoutePlan();
                    routePlan = false;
                    break;
                default:
                    break;
            }
            v.setBackgroundResource(R.drawable.evluate_y_xml_new);
        }
    };

    private void initContry() {
        // Defaults come from App, and a non-empty config list replaces them. For example,
        // "5,10,30" splits into the items "5", "10" and "30". Entries are not trimmed, so any
        // spaces stay in the items.
        String[] strArray = App.getInstance().numStr, strArray2 = App.getInstance().numStr2;

        String delay_next_time_list = App.configs.getDelay_next_time_list();
        String delay_delete_time_list = App.configs.getDelay_delete_time_list();

        if (!TextUtils.isEmpty(delay_next_time_list)) {
            strArray = delay_next_time_list.split(",");
        }
        if (!TextUtils.isEmpty(delay_delete_time_list)) {
            strArray2 = delay_delete_time_list.split(",");
        }

        // Appends to the lists. initContry is called once from onCreate, so the lists start empty,
        // and their sizes equal the array lengths used by the preselection loops below.
        for (int id = 0; id < strArray.length; id++) {
            list.add(strArray[id]);
        }

        for (int id = 0; id < strArray2.length; id++) {
            list2.add(strArray2[id]);
        }

        // -1 is ViewGroup.LayoutParams.MATCH_PARENT, which makes the drop-down as wide as the
        // spinner. The minimum sizes are in pixels.
        spinner.setDropDownWidth(-1);
        spinner.setMinimumHeight(30);
        spinner.setMinimumWidth(200);

        spinner2.setDropDownWidth(-1);
        spinner2.setMinimumHeight(30);
        spinner2.setMinimumWidth(200);

        MySpinnerAdapter mySpinnerAdapter = new MySpinnerAdapter(this, list);
        MySpinnerAdapter mySpinnerAdapter2 = new MySpinnerAdapter(this, list2);

        spinner.setAdapter(mySpinnerAdapter);
        spinner2.setAdapter(mySpinnerAdapter2);

        // Only this listener assigns delayTime, and it stores the item string, not its index.
        spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                delayTime = list.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinner2.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                deleteTime = list2.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // Preselect the item whose value times 1000 equals the current static, by appending "000"
        // to the text and comparing as strings. For example, item "10" becomes "10000" and matches
        // DELAY_TIME 10000. With no match the spinner keeps its first item; with several matches,
        // the last one wins.
        for (int id = 0; id < strArray.length; id++) {
            if (TextUtils.equals(list.get(id) + "000", "" + CustomApp.DELAY_TIME))
                spinner.setSelection(id);
        }
        for (int id = 0; id < strArray2.length; id++) {
            if (TextUtils.equals(list2.get(id) + "000", "" + CustomApp.DELETE_TIME))
                spinner2.setSelection(id);
        }

    }

    /**
     * Clear the highlight of the whole group. Color 0 is fully transparent and replaces the
     * drawable background.
     */
    private void resetWxKiloBtns() {
        wxKilo2Btn.setBackgroundColor(0);
        wxKilo3Btn.setBackgroundColor(0);
        wxKilo4Btn.setBackgroundColor(0);
    }

    private void resetOrderTypeBtns() {
        orderTypeSSBtn.setBackgroundColor(0);
        orderTypeYYBtn.setBackgroundColor(0);
        orderTypeQBBtn.setBackgroundColor(0);
    }

    private void resetOrderCallBtns() {
        orderCallOn.setBackgroundColor(0);
        orderCallOff.setBackgroundColor(0);
    }

    private void resetGrabButton() {
        grabShortButton.setBackgroundColor(0);
        grabLongButton.setBackgroundColor(0);
    }

    private void resetWorkStatus() {
        workTrue.setBackgroundColor(0);
        workFalse.setBackgroundColor(0);
    }

    private void resetRoutePlan() {
        routeWalk.setBackgroundColor(0);
        routeDrive.setBackgroundColor(0);
    }

    /**
     * Changes are written only from onPositiveClick. The negative button just dismisses the
     * dialog, leaving the pending fields and the screen as they are.
     */
    private void showDialog() {
        final ExitDialog dialog = new ExitDialog(SettingActivity.this);
        dialog.setTitle(getString(R.string.quedingbaocunma)).setOnClickBottomListener(new ExitDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                dialog.dismiss();
                // Each flag is written both to the CustomApp static read by the running app and to
                // SPUtils under a fixed key.
                if (isOrderCall) {
                    CustomApp.IS_ORDER_CALL = true;
                    SPUtils.putBoolean("OrderCall", true);
                } else {
                    CustomApp.IS_ORDER_CALL = false;
                    SPUtils.putBoolean("OrderCall", false);
                }
                if (isGrabLong) {
                    CustomApp.IS_GRAB_BUTTON_LONG = true;
                    SPUtils.putBoolean("GrabButtonLong", true);
                } else {
                    CustomApp.IS_GRAB_BUTTON_LONG = false;
                    SPUtils.putBoolean("GrabButtonLong", false);
                }
                if (isWorkStatus) {
                    CustomApp.IS_WORK_STATUS = true;
                    SPUtils.putBoolean("WorkStatus", true);
                } else {
                    CustomApp.IS_WORK_STATUS = false;
                    SPUtils.putBoolean("WorkStatus", false);
                }

                if (routePlan) {
                    CustomApp.ROUTE_PLAN = true;
                    SPUtils.putBoolean("RoutePlan", true);
                } else {
                    CustomApp.ROUTE_PLAN = false;
                    SPUtils.putBoolean("RoutePlan", false);
                }

                // Appending "000" scales the selected value by 1000 as text, so "30" becomes
                // 30000. By this point delayTime must hold a digits-only item, or parseLong throws
                // NumberFormatException; the same holds for deleteTime below.
                CustomApp.DELAY_TIME = Long.parseLong(delayTime + "000");
                SPUtils.putLong("CustomApp.DELAY_TIME", CustomApp.DELAY_TIME);

                CustomApp.DELETE_TIME = Long.parseLong(deleteTime + "000");
                SPUtils.putLong("CustomApp.DELETE_TIME", CustomApp.DELETE_TIME);

                // The event is posted after all values are stored, so subscribers reading
                // CustomApp see the new settings. finish() then closes the screen.
                MessageBean messageBean = new MessageBean("work_status");
                EventBus.getDefault().post(messageBean);
                finish();
            }

            @Override
            public void onNegtiveClick() {
                dialog.dismiss();
            }
        }).show();
    }

}
