/*
 * Binds withdrawal amount options into list rows and remembers one selected row by its adapter
 * position. The full convert fills in the amount and the description, then picks one of three
 * styles. A row that is both selected and has status "1" is highlighted, a row with status "1"
 * that is not selected is drawn normally, and any other status is drawn as unavailable. The
 * payload overload only flips the selected flag on the row's root view, so a partial refresh can
 * move the highlight without refilling the text.
 */
package com.obvavo.priralia.user.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obvavo.priralia.R;
import com.obvavo.priralia.user.bean.WithdrawalBean;
import com.obvavo.stillness.adapter.BaseQuickAdapter;
import com.obvavo.stillness.adapter.BaseViewHolder;

import java.util.List;

public class WithdrawalMoneyItemAdapter extends BaseQuickAdapter<WithdrawalBean.NormalBean, BaseViewHolder> {
    /**
     * The value -1 matches no adapter position, so no row is highlighted until setSelectPosition
     * stores a real position.
     */
    private int selectPosition = -1;

    public WithdrawalMoneyItemAdapter(List<WithdrawalBean.NormalBean> list) {
        super(R.layout.item_withdrawal_money, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, WithdrawalBean.NormalBean item) {
        if (item == null) {
            return;
        }

        helper.itemView.setTag(item);
        // If money is null or empty, nothing below runs, so a recycled row keeps the text and
        // colors from its previous item.
        if(!TextUtils.isEmpty(item.getMoney())) {
            TextView tvMoney = helper.getView(R.id.item_money);
            TextView tvXian = helper.getView(R.id.item_label);
            TextView tvDesc = helper.getView(R.id.item_desc);
            tvMoney.setText(item.getMoney());
            tvDesc.setText(item.getDescribe());
            View view = helper.getView(R.id.item_rootview);
            // Selection needs both a position match and status "1". With selectPosition 2 and
            // status "0" at position 2, the else branch runs and the row is drawn as unavailable.
            if (helper.getAdapterPosition() == selectPosition && "1".equals(item.getStatus())) {
                view.setBackgroundResource(R.drawable.bg_withdrawal_money_selector);
                view.setSelected(true);
                tvMoney.setTextColor(Color.parseColor("#FF4000"));
                tvXian.setTextColor(Color.parseColor("#FF4000"));
                tvDesc.setTextColor(Color.parseColor("#B8523A"));
            } else if ("1".equals(item.getStatus())) {
                view.setBackgroundResource(R.drawable.bg_withdrawal_money_selector);
                view.setSelected(false);
                tvMoney.setTextColor(Color.parseColor("#FFFFFF"));
                tvMoney.setTextColor(Color.parseColor("#000000"));
                tvXian.setTextColor(Color.parseColor("#000000"));
                tvDesc.setTextColor(Color.parseColor("#B8523A"));
            } else {
                view.setBackgroundResource(R.drawable.bg_withdrawal_money_none);
                tvMoney.setTextColor(Color.parseColor("#333333"));
                tvXian.setTextColor(Color.parseColor("#333333"));
                // The leading 80 in this ARGB value is the alpha, so the description is drawn at
                // about half opacity.
                tvDesc.setTextColor(Color.parseColor("#80B8523A"));
            }
        }

    }

    /**
     * Only the selected flag is changed here, so the selector drawable set during the full bind
     * does the restyling; text colors stay as they were. Rows whose status is not "1" keep their
     * flag unchanged.
     */
    @Override
    protected void convert(BaseViewHolder helper, WithdrawalBean.NormalBean item, List<Object> payloads) {
        super.convert(helper, item, payloads);
        View view = helper.getView(R.id.item_rootview);
        if (helper.getAdapterPosition() == selectPosition && "1".equals(item.getStatus())) {
            view.setSelected(true);
        } else if ("1".equals(item.getStatus())) {
            view.setSelected(false);
        }

    }

    public int getSelectPosition() {
        return selectPosition;
    }

    /**
     * The position is only stored; rows do not change until the adapter rebinds them.
     */
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }
}
