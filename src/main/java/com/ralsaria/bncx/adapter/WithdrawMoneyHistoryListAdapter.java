/*
 * Binds each WithdrawMoneyHistory to a history row. The amount, request number and submit time are
 * each prefixed with a string resource, the number is masked by getNo, and the type code is mapped
 * by getType.
 */
package com.ralsaria.bncx.adapter;

import android.content.Context;

import com.ralsaria.bncx.R;
import com.ralsaria.bncx.entity.WithdrawMoneyHistory;

import java.util.List;

public class WithdrawMoneyHistoryListAdapter extends CommonAdapter<WithdrawMoneyHistory> {
    public WithdrawMoneyHistoryListAdapter(Context context, List<WithdrawMoneyHistory> datas) {
        super(context, datas, R.layout.item_withdraw_money_history);
    }

    @Override
    public void convert(ViewHolder holder, WithdrawMoneyHistory withdrawMoneyHistory) {
        holder.getPosition();
        holder.getConvertView();
        holder.setText(R.id.item_withdraw_money_type,getType(withdrawMoneyHistory.getType()));
        holder.setText(R.id.item_withdraw_money_acount,ctx.getString(R.string.WithdrawMoneyHistoryListAdapter_zhanghu)+withdrawMoneyHistory.getAnount());
        holder.setText(R.id.item_withdraw_money_no,ctx.getString(R.string.WithdrawMoneyHistoryListAdapter_shenqingdanhao)+getNo(withdrawMoneyHistory.getNo()));
        holder.setText(R.id.item_withdraw_money_time,ctx.getString(R.string.WithdrawMoneyHistoryListAdapter_tijiaoshijian)+withdrawMoneyHistory.getCreate_timestamp());
    }

    /**
     * Keeps the first six characters, inserts four asterisks, then appends the six characters
     * ending one before the last; "ABCDEFGHIJKLMNOP" becomes "ABCDEF****JKLMNO". A null number, or
     * one shorter than seven characters, throws inside the try, so the value comes back unmasked.
     */
    private String getNo(String no) {
        try {
            no = no.substring(0, 6) + "****" + no.substring(no.length() - 7, no.length() - 1);
        } catch (Exception e) {

        }
        return no;
    }

    /**
     * Only type 6 has a label; any other type shows empty text.
     */
    private String getType(int type) {
        switch (type){
            case 6:
                return ctx.getString(R.string.WithdrawMoneyHistoryListAdapter_caozuo);
        }
        return "";
    }
}
