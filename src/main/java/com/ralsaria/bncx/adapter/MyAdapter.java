/*
 * Each page is inflated in instantiateItem, filled by bind and bindDriver, and recorded in pages
 * under its order id so that GrabOrder and the timers can reach it later. GrabOrder copies another
 * driver's details onto the listed order and rebinds its page; remove drops an order, after which
 * getItemPosition answers POSITION_NONE for its page. add and remove do not call
 * notifyDataSetChanged, so the pager sees the change only once the caller does.
 * showTimerForCountDown runs one daemon Timer per order, whose ticks post text to the main thread
 * through showCountDown; timerMap is the state those timer threads share with the main thread.
 */
package com.ralsaria.bncx.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.ralsaria.bncx.CustomApp;
import com.ralsaria.bncx.R;
import com.ralsaria.bncx.entity.Order;
import com.ralsaria.bncx.utils.AppUtils;
import com.ralsaria.bncx.utils.CommonUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The pages of GrabOrderSlideActivity's ViewPager, one per order of the list it was given. A page
 * shows the order as the single-order grab screen does. Once another driver has the order it shows
 * that driver, with buttons to report or call him. Phone orders get a timer each that counts the
 * seconds since the order was created.
 */
public class MyAdapter extends PagerAdapter {

    /**
     * Called with the page's order when its speaker icon is tapped.
     */
    public interface OnPlayOrderListener {
        void playOrder(Order order);
    }

    /**
     * tag 1 reports the driver who took the order, 2 calls him.
     */
    public interface OnInformDriverListener {
        void informDriver(Order order, int tag);
    }

    private final Context context;
    /**
     * The caller's own list, not a copy; add, remove and GrabOrder change it in place.
     */
    private final LinkedList<Order> list;
    private final OnPlayOrderListener playOrderListener;
    private final OnInformDriverListener informDriverListener;
    /**
     * Running timers by order id. Timer threads remove their own entry, so access is synchronized.
     */
    private final HashMap<Integer, Timer> timerMap = new HashMap<>();
    /**
     * The page on screen for each order id; touched on the main thread only.
     */
    private final HashMap<Integer, View> pages = new HashMap<>();
    /**
     * Carries timer ticks onto the main thread, the only thread that touches views and pages.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until the pager first calls setPrimaryItem.
     */
    private View primaryItem;

    public MyAdapter(Context context, LinkedList<Order> list, OnPlayOrderListener playOrderListener,
                     OnInformDriverListener informDriverListener) {
        this.context = context;
        this.list = list;
        this.playOrderListener = playOrderListener;
        this.informDriverListener = informDriverListener;
    }

    public void add(Order order) {
        // Only appends; timers and pages are untouched.
        list.add(order);
    }

    public List<Order> getList() {
        // The live list; changes made through it skip stopTimer.
        return list;
    }

    public Order getItem(int position) {
        return list.get(position);
    }

    /**
     * The page the ViewPager shows now.
     */
    public View getPrimaryItem() {
        return primaryItem;
    }

    /**
     * Drops the order with this id and stops its timer.
     */
    public void remove(int orderId) {
        // Only the first order with the id is removed.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == orderId) {
                list.remove(i);
                break;
            }
        }
        // The timer is stopped even when no order matched.
        stopTimer(orderId);
    }

    /**
     * Another driver has the order: his details go onto the listed order and its page shows them.
     */
    public void GrabOrder(Order grabbed) {
        // Stopped before rebinding, so ticks already posted find no entry and leave alone the wait
        // time that bindDriver writes.
        stopTimer(grabbed.getId());
        // Every listed order with the id is updated, not just the first.
        for (Order order : list) {
            if (order.getId() == grabbed.getId()) {
                order.setState(grabbed.getState());
                order.setCreate_unix_timestamp(grabbed.getCreate_unix_timestamp());
                order.setAssign_unix_timestamp(grabbed.getAssign_unix_timestamp());
                order.setDriver_id(grabbed.getDriver_id());
                order.setDriver_true_name(grabbed.getDriver_true_name());
                order.setDriver_phone(grabbed.getDriver_phone());
                order.setCar_license_no(grabbed.getCar_license_no());
                order.setVie_location_desc(grabbed.getVie_location_desc());
                order.setVie_location_x(grabbed.getVie_location_x());
                order.setVie_location_y(grabbed.getVie_location_y());
                // Only a page the pager holds now is rebound; a page created later binds from the
                // updated order anyway.
                View page = pages.get(order.getId());
                if (page != null) {
                    bind(page, order);
                }
            }
        }
    }

    /**
     * Shows on the order's page the whole seconds since it was created, lifeTime (ms) ago, and keeps
     * counting every second until the order leaves state 0 or its timer is stopped. A timer already
     * running for the order is replaced.
     */
    public void showTimerForCountDown(long lifeTime, final int orderId) {
        // Stopping first keeps at most one timer per order.
        stopTimer(orderId);
        Order found = null;
        // The last matching order wins; with no match, or with an order already out of state 0, no
        // timer starts.
        for (Order order : list) {
            if (order.getId() == orderId) {
                found = order;
            }
        }
        if (found == null || found.getState() != 0) {
            return;
        }
        final Order order = found;
        // The creation moment on the elapsed-realtime clock, so wall-clock changes do not disturb
        // the count: lifeTime 2300 at elapsedRealtime 10000 gives 7700.
        final long createdAt = SystemClock.elapsedRealtime() - lifeTime;
        // A daemon timer, so a timer left running does not keep the process alive.
        final Timer timer = new Timer(true);
        synchronized (timerMap) {
            // Entered before the first showCountDown, which posts text only while the entry
            // exists.
            timerMap.put(orderId, timer);
        }
        // Shown at once in whole seconds: 2300 ms gives 2s.
        showCountDown(orderId, lifeTime / 1000 + "s");
        // The first delay lines ticks up with whole seconds of age: for lifeTime 2300 the first
        // tick comes 700 ms later, at 3000 ms, and shows 3s; after that one tick follows every
        // 1000 ms.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // The tick notices the state change itself; it removes the entry only while the
                // entry is still this timer, so a replacement started meanwhile stays registered.
                if (order.getState() != 0) {
                    synchronized (timerMap) {
                        if (timerMap.get(orderId) == timer) {
                            timerMap.remove(orderId);
                        }
                    }
                    timer.cancel();
                    return;
                }
                // Age since createdAt, truncated to whole seconds.
                showCountDown(orderId, (SystemClock.elapsedRealtime() - createdAt) / 1000 + "s");
            }
        }, 1000 - lifeTime % 1000, 1000);
    }

    public void stopTimer(int orderId) {
        Timer timer;
        synchronized (timerMap) {
            // The entry is gone before cancel, so ticks already posted skip the page.
            timer = timerMap.remove(orderId);
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * This is the map itself; callers must lock on it as this class does.
     */
    public HashMap<Integer, Timer> getTimerMap() {
        return timerMap;
    }

    /**
     * Only the listed ids stop; other orders' timers keep running.
     */
    public void stopAllTimer(ArrayList<Integer> orderIds) {
        for (Integer orderId : orderIds) {
            stopTimer(orderId);
        }
    }

    private void showCountDown(final int orderId, final String text) {
        // Timer threads must not touch views, so the update runs through mainHandler.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (timerMap) {
                    // Stopped meanwhile: the page may show the final time already.
                    if (!timerMap.containsKey(orderId)) {
                        return;
                    }
                }
                // No page means the pager holds none for this order now, and the tick is dropped.
                View page = pages.get(orderId);
                if (page != null) {
                    TextView countDownTv = page.findViewById(R.id.item_grab_page_countdown_tv);
                    // Made visible on each tick because bindDriver hides it while the order has no
                    // driver.
                    countDownTv.setVisibility(View.VISIBLE);
                    countDownTv.setText(text);
                }
            }
        });
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page View is itself the key object returned by instantiateItem.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Order order = list.get(position);
        View page = LayoutInflater.from(context).inflate(R.layout.item_grab_order_page, container, false);
        // The order as tag lets destroyItem and getItemPosition find the page's order.
        page.setTag(order);
        bind(page, order);
        container.addView(page);
        // A newer page for the same id replaces the older entry.
        pages.put(order.getId(), page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View page = (View) object;
        container.removeView(page);
        int orderId = ((Order) page.getTag()).getId();
        // Removed only while the entry is still this page, so a newer page for the same order is
        // kept.
        if (pages.get(orderId) == page) {
            pages.remove(orderId);
        }
    }

    /**
     * Pages of orders no longer listed are dropped; the others follow their order's index.
     */
    @Override
    public int getItemPosition(Object object) {
        // indexOf compares with Order.equals, so a page stays as long as its order, or an equal
        // one, is listed, and it moves with that index.
        int index = list.indexOf(((View) object).getTag());
        return index >= 0 ? index : POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        primaryItem = (View) object;
    }

    private void bind(View page, final Order order) {
        // Any non-empty appointment time makes an appointment; that picks both the background and
        // which time is shown.
        boolean appointment = !TextUtils.isEmpty(order.getAppointment_time());
        View typeLayout = page.findViewById(R.id.item_grab_page_type_layout);
        if (appointment) {
            typeLayout.setBackgroundResource(R.color.order_type_layout_bg_appoint);
        } else if (order.getCategory() == 5) {
            typeLayout.setBackgroundResource(R.color.order_type_layout_bg_goods);
        } else {
            typeLayout.setBackgroundResource(R.color.order_type_layout_bg_def);
        }
        // "category:RRGGBB,..." from the configs, as on the single-order screen.
        String colorSet = CustomApp.getInstance().getConfigs().getSys_category_color_set();
        // A configured colour overrides the background set above; a set without a comma is not
        // scanned at all.
        if (colorSet.contains(",")) {
            for (String colorItem : colorSet.split(",")) {
                if (colorItem.contains(order.getCategory() + ":")) {
                    // substring(2) drops the first two characters: "5:FF8800" gives "FF8800".
                    Integer[] rgb = CommonUtils.hex2RGB(colorItem.substring(2));
                    typeLayout.setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
                    break;
                }
            }
        }
        String category = AppUtils.getCategory(order.getCategory());
        String yuyue = context.getString(R.string.GrabOrderActivity_yuyue);
        // The appointment word is prefixed once: not for category 5, and not when the name already
        // holds it.
        if (appointment && order.getCategory() != 5 && !category.contains(yuyue)) {
            category = yuyue + category;
        }
        setText(page, R.id.item_grab_page_type_tv, category);
        setText(page, R.id.item_grab_page_time_tv, appointment
                ? CommonUtils.dateTime2OrderTimeStr(order.getAppointment_time(), false)
                : CommonUtils.dateTime2OrderTimeStr(order.getCreate_timestamp(), true));
        setText(page, R.id.item_grab_page_no_tv, order.getShortNo());
        setText(page, R.id.item_grab_page_points_tv, "" + order.getPassenger_points());
        // With both coordinates zero or below, no place is known, so a dash is shown instead of
        // the text.
        setText(page, R.id.item_grab_page_start_tv,
                order.getSrc_lon() > 0 || order.getSrc_lat() > 0 ? order.getSrc_desc() : "  - -");
        setText(page, R.id.item_grab_page_end_tv,
                order.getDst_lon() > 0 || order.getDst_lat() > 0 ? order.getDst_desc() : "  - -");

        TextView infoTv = page.findViewById(R.id.item_grab_page_info_tv);
        TextView distanceTv = page.findViewById(R.id.item_grab_page_distance_tv);
        String distanceStr = order.getDistanceStr();
        if (TextUtils.isEmpty(distanceStr)) {
            // A phone order: no distance and no start point.
            infoTv.setVisibility(View.VISIBLE);
            infoTv.setText(R.string.GrabOrderActivity_dianzhao);
            distanceTv.setVisibility(View.GONE);
            // Replaces the start text set above.
            setText(page, R.id.item_grab_page_start_tv, context.getString(R.string.GrabOrderActivity_dianhuadingdan));
        } else {
            infoTv.setVisibility(View.GONE);
            distanceTv.setVisibility(View.VISIBLE);
            distanceTv.setText(distanceStr);
        }

        TextView feeTv = page.findViewById(R.id.item_grab_page_fee_tv);
        double additionalFee = order.getAdditional_fee();
        // Fees under 1 stay hidden: 0.5 shows nothing, while 5.0 shows.
        if (additionalFee < 1) {
            feeTv.setVisibility(View.GONE);
        } else {
            // An empty configured text falls back to the built-in one; in either text, the
            // OrderDetailsActivity_zixuan string is replaced by the amount followed by the
            // OrderDetailsActivity_yuans string.
            String feeText = CustomApp.getInstance().getConfigs().getOrder_dispatch_fee_show_text();
            if (TextUtils.isEmpty(feeText)) {
                feeText = context.getString(R.string.GrabOrderActivity_butiesijikongshifei);
            }
            feeTv.setVisibility(View.VISIBLE);
            feeTv.setText(feeText.replace(context.getString(R.string.OrderDetailsActivity_zixuan),
                    additionalFee + context.getString(R.string.OrderDetailsActivity_yuans)));
        }

        // Set on every bind, so a rebound page plays its current order.
        page.findViewById(R.id.item_grab_page_speaker_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playOrderListener.playOrder(order);
            }
        });
        // Runs last since it may hide the distance and replace the info text set above.
        bindDriver(page, order, infoTv, distanceTv);
    }

    /**
     * The driver who took the order, once there is one.
     */
    private void bindDriver(View page, final Order order, TextView infoTv, TextView distanceTv) {
        View driverLayout = page.findViewById(R.id.item_grab_page_driver_layout);
        TextView countDownTv = page.findViewById(R.id.item_grab_page_countdown_tv);
        // Driver id 0 means no one has taken the order; a running timer can still show the
        // countdown view afterwards.
        if (order.getDriver_id() == 0) {
            driverLayout.setVisibility(View.GONE);
            countDownTv.setVisibility(View.GONE);
            return;
        }
        driverLayout.setVisibility(View.VISIBLE);
        distanceTv.setVisibility(View.GONE);
        infoTv.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(order.getDriver_true_name())) {
            infoTv.setText(order.getDriver_true_name() + context.getString(R.string.GrabOrderActivity_yijiedan));
        } else {
            infoTv.setText(R.string.GrabOrderActivity_dingdanyibeiqiangs);
        }
        // Phone orders show how long the order waited for its driver, e.g. 8.8s.
        if (order.getType() / 10 == 1 && CustomApp.COUNT_DOWN_IS_SHOW) {
            // The timestamps are milliseconds, and type / 10 == 1 holds for types 10 to 19:
            // timestamps 8760 ms apart give 8.76, rounded half up to one decimal as 8.8.
            double waited = (order.getAssign_unix_timestamp() - order.getCreate_unix_timestamp()) * 0.001;
            waited = new BigDecimal(waited).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            countDownTv.setVisibility(View.VISIBLE);
            countDownTv.setText(waited + "s");
        } else {
            countDownTv.setVisibility(View.GONE);
        }
        TextView localTv = page.findViewById(R.id.item_grab_page_local_tv);
        // The text is set either way; the flag only decides visibility.
        localTv.setText(context.getString(R.string.GrabOrderActivity_jiedanweizhi) + order.getVie_location_desc());
        localTv.setVisibility(CustomApp.GRAB_SUCCESS_ACT_SHOW_LOCAL_INFO ? View.VISIBLE : View.GONE);
        TextView carNoTv = page.findViewById(R.id.item_grab_page_car_no_tv);
        carNoTv.setText(order.getCar_license_no());
        carNoTv.setVisibility(CustomApp.GRAB_SUCCESS_ACT_SHOW_CAR_NO ? View.VISIBLE : View.GONE);

        View reportBtn = page.findViewById(R.id.item_grab_page_report_btn);
        reportBtn.setVisibility(CustomApp.isShow_inform_btn ? View.VISIBLE : View.GONE);
        // Reporting asks for confirmation first; calling goes straight to the listener with tag 2.
        reportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(context)
                        .setTitle(R.string.GrabOrderActivity_caozuotishis)
                        .setMessage("确认举报该司机吗？\n(匿名举报该司机乱接单)")
                        .setPositiveButton(R.string.GrabOrderActivity_jubao, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                informDriverListener.informDriver(order, 1);
                            }
                        }).setNegativeButton(R.string.GrabOrderActivity_quxiao, null).show();
            }
        });
        View callBtn = page.findViewById(R.id.item_grab_page_call_btn);
        callBtn.setVisibility(CustomApp.GRAB_SUCCESS_ACT_CAN_CALL_PHONE ? View.VISIBLE : View.GONE);
        callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                informDriverListener.informDriver(order, 2);
            }
        });
    }

    private static void setText(View page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }
}
