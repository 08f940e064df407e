/*
 * Renders orders waiting to be grabbed: each row shows the start and end places, a type-category
 * title, the order number, a distance or dispatch-time line, a category color from the app-wide
 * configs held by CustomApp, and a grab button styled by order state. Tapping the row or the
 * button goes through orderClick. orderClick acts only on state 0, hands the order to the listener
 * registered with setmOnGrabBtnClickListener and locks the button for one second.
 */
package com.ralsaria.bncx.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.ralsaria.bncx.CustomApp;
import com.ralsaria.bncx.R;
import com.ralsaria.bncx.entity.Order;
import com.ralsaria.bncx.utils.AppUtils;
import com.ralsaria.bncx.utils.CommonUtils;
import com.ralsaria.bncx.view.MarqueeButton;

import java.util.List;

public class WaitGrabOrderListAdapter extends CommonAdapter<Order> {
    /**
     * orderClick calls this without a check, so it has to be registered before any state-0 order
     * can be tapped.
     */
    private OnGrabBtnClickListener mOnGrabBtnClickListener = null;

    public WaitGrabOrderListAdapter(Context context, List<Order> datas) {
        super(context, datas, R.layout.item_wait_grab_order);
    }

    @Override
    public void convert(final ViewHolder holder, Order order) {
        holder.getPosition();
        //设置起点终点
        if(hasStartLocation(order)){
            holder.setText(R.id.item_wait_grab_start,order.getSrc_desc());
        }else {
            holder.setText(R.id.item_wait_grab_start,"  - -");
        }
        if(hasEndLocation(order)){
            holder.setText(R.id.item_wait_grab_end,order.getDst_desc());
        }else {

            holder.setText(R.id.item_wait_grab_end,"  - -");
        }
        //设置标题
        holder.setText(R.id.item_wait_grab_title,(AppUtils.getType(order.getType())+"-"+AppUtils.getCategory(order.getCategory())));
        //设置单号
        holder.setText(R.id.item_wait_grab_order_no,order.getLongNo());
        //设置距离头像下边的一行字
        String distanceStr = order.getDistanceStr();
        // With no distance string, the distance slot gets a fixed label, the type slot shows the
        // creation time, and the start text set above is replaced by a string resource, so this
        // step has to run after the location step.
        if(distanceStr == null || distanceStr.equals("")){
            holder.setText(R.id.item_wait_grab_distance,ctx.getString(R.string.WaitGrabOrderListAdapter_fadanshijian));
            holder.setText(R.id.item_wait_grab_type,getOrderTime(order));
            holder.setText(R.id.item_wait_grab_start,ctx.getString(R.string.WaitGrabOrderListAdapter_dianhuadingdan));
        }else {
            // The 19-character minimum guards the date conversion. When the conversion returns
            // null a fallback label is used; otherwise the converted text sits between the two
            // label resources.
            if(order.getAppointment_time() != null && order.getAppointment_time().length() >= 19){
                String ttt = CommonUtils.dateTime2appointmentStr(order.getAppointment_time(), false);
                if(ttt == null){
                    holder.setText(R.id.item_wait_grab_distance, ctx.getString(R.string.WaitGrabOrderListAdapter_yuyuejuli));
                }else {
                    holder.setText(R.id.item_wait_grab_distance, ctx.getString(R.string.WaitGrabOrderListAdapter_yuyue) + ttt + ctx.getString(R.string.WaitGrabOrderListAdapter_juli));
                }
            }else {
                holder.setText(R.id.item_wait_grab_distance,ctx.getString(R.string.WaitGrabOrderListAdapter_juli));
            }
            holder.setText(R.id.item_wait_grab_type,distanceStr);
        }

        //标题的左边部分的颜色
        View item_wait_grab_title_ll = holder.getView(R.id.item_wait_grab_title_ll);
        // Entries are comma-separated, and one containing the category followed by a colon
        // supplies the color from its third character on; for category 3, the entry "3:FF8800"
        // passes "FF8800" to hex2RGB. A value with no comma is skipped, and the background then
        // stays as it was.
        String colorStr = CustomApp.getInstance().getConfigs().getSys_category_color_set();
        if (colorStr.contains(",")){
            String[] split = colorStr.split(",");
            for (String s : split) {
                if (s.contains(order.getCategory()+":")){
                    Integer[] rgb = CommonUtils.hex2RGB(s.substring(2));
                    item_wait_grab_title_ll.setBackgroundColor(Color.rgb(rgb[0],rgb[1],rgb[2]));
                    break;
                }
            }
        }
        //按钮
        final MarqueeButton grabBtn = holder.getView(R.id.item_wait_grab_btn);
        // Both the row and the button route to orderClick, which checks the state itself, so
        // tapping a row whose button is disabled does nothing.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderClick(grabBtn,order);
            }
        });
        grabBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderClick(grabBtn, order);
            }
        });
        // Only state 0 leaves the button enabled, with the orange style and larger text. States 1,
        // 4, 5 and any other value get the gray disabled style with their own label, and the final
        // branch reuses the state-1 label.
        if(order.getState() == 0){
            grabBtn.setBackgroundResource(R.drawable.btn_square_orange_xml);
            grabBtn.setText(R.string.WaitGrabOrderListAdapter_cha);
            grabBtn.setTextSize(22);
            grabBtn.setEnabled(true);
        }else if(order.getState() == 1){
            grabBtn.setBackgroundResource(R.drawable.btn_square_gray_xml);
            grabBtn.setText(R.string.WaitGrabOrderListAdapter_yibeiqiang);
            grabBtn.setTextSize(18);
            grabBtn.setEnabled(false);
        }else if(order.getState() == 4){
            grabBtn.setBackgroundResource(R.drawable.btn_square_gray_xml);
            grabBtn.setText(R.string.WaitGrabOrderListAdapter_yiquxiao);
            grabBtn.setTextSize(18);
            grabBtn.setEnabled(false);
        }else if(order.getState() == 5){
            grabBtn.setBackgroundResource(R.drawable.btn_square_gray_xml);
            grabBtn.setText(R.string.WaitGrabOrderListAdapter_yizuofei);
            grabBtn.setTextSize(18);
            grabBtn.setEnabled(false);
        }else {
            grabBtn.setBackgroundResource(R.drawable.btn_square_gray_xml);
            grabBtn.setText(R.string.WaitGrabOrderListAdapter_yibeiqiang);
            grabBtn.setTextSize(18);
            grabBtn.setEnabled(false);
        }
    }

    /**
     * Disabling right after the callback stops a quick second tap from firing it again. The
     * Handler posts the re-enable 1000 ms later on the thread that created it, which for a click
     * is the main thread.
     */
    protected void orderClick(final Button grabBtn, Order order) {
        if(order.getState() == 0){
            mOnGrabBtnClickListener.onGrabBtnClickListener(order);
            grabBtn.setEnabled(false);

            // re-enable the button after one second
            new Handler().postDelayed(new Runnable(){
                public void run() {
                    grabBtn.setEnabled(true);
                }
            }, 1000);
        }
    }

    /**
     * Returns characters 11 to 15 of the creation timestamp in corner brackets. A null timestamp,
     * or one shorter than 16 characters, yields an empty string, through the null check or the
     * caught exception.
     */
    private String getOrderTime(Order order) {
        String timestamp = order.getCreate_timestamp();
        if(timestamp == null){
            return "";
        }
        try {
            String aaa = timestamp.substring(11,16);
            return "【"+aaa+"】";
        } catch (Exception e) {
            return "";
        }
    }


    /**
     * A coordinate counts as present only when it is greater than zero, and one positive value in
     * the pair is enough; lon 0 with lat 31.2 still counts as a start.
     */
    private boolean hasStartLocation(Order order) {
        double src_lon = order.getSrc_lon();
        double src_lat = order.getSrc_lat();
        if(src_lon > 0 || src_lat > 0){
            return true;
        }
        return false;
    }

    private boolean hasEndLocation(Order order) {
        double dst_lon = order.getDst_lon();
        double dst_lat = order.getDst_lat();
        if(dst_lon > 0 || dst_lat > 0){
            return true;
        }
        return false;
    }

    /**
     * Picks a label from the tens digit of the type, so 23 selects the second label; any tens
     * digit other than 1 to 3 falls through to the fallback resource.
     */
    private String getType(int type) {
        int errorType = type / 10;
        switch (errorType){
            case 1:
                return ctx.getString(R.string.WaitGrabOrderListAdapter_dianhuadingdan);
            case 2:
                return ctx.getString(R.string.WaitGrabOrderListAdapter_weixindingdan);
            case 3:
                return ctx.getString(R.string.WaitGrabOrderListAdapter_duanxindingdan);
        }
        return ctx.getString(R.string.WaitGrabOrderListAdapter_yichangzhuangtaia);

    }

    /**
     * States 1 and 4 defer to the driver state, while the other known states map straight to a
     * label.
     */
    private String getState(Order order) {
        int state = order.getState();
        switch (state){
            case 2:
                return ctx.getString(R.string.WaitGrabOrderListAdapter_yijiedaochengkes);
            case 1:
            case 4:
                return getDriverState(order.getDriver_state());
            case 3:
                return ctx.getString(R.string.WaitGrabOrderListAdapter_dingdanyiwanchengs);
            case 5:
                return ctx.getString(R.string.WaitGrabOrderListAdapter_zuofeidingdans);
            default:
                return ctx.getString(R.string.WaitGrabOrderListAdapter_yichangzhuangtaia);

        }
    }

    private String getDriverState(int driver_state) {
        switch (driver_state){
            case 1:
                return ctx.getString(R.string.WaitGrabOrderListAdapter_yijiedaochengkes);
            case 3:
                return ctx.getString(R.string.WaitGrabOrderListAdapter_yiquxiaos);
            case 0:
                return ctx.getString(R.string.WaitGrabOrderListAdapter_yiqiangdans);
            case 4:
                return ctx.getString(R.string.WaitGrabOrderListAdapter_yiquxiaosss);
            default:
                return "";

        }
    }

    public interface OnGrabBtnClickListener{
        void onGrabBtnClickListener(Order order);
    }
    public void setmOnGrabBtnClickListener(OnGrabBtnClickListener callback){
        this.mOnGrabBtnClickListener = callback;
    }

    /**
     * States 1 and 2 map to VISIBLE; any other state hides the view but keeps its layout space,
     * because INVISIBLE is used rather than GONE.
     */
    private int visibleState(int state) {
        if(state == 1 || state == 2){
            return View.VISIBLE;
        }
        return View.INVISIBLE;
    }

}
