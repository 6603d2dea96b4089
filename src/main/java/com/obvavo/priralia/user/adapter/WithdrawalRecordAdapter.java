/*
 * Renders withdrawal history as a sectioned list. Header rows use the label layout and show the
 * item's header text. Normal rows show the amount prefixed with a yuan sign, the account, the date
 * and a review status.
 */
package com.obvavo.priralia.user.adapter;

import android.graphics.Color;
import android.widget.TextView;

import com.obvavo.priralia.R;
import com.obvavo.priralia.user.bean.WithdrawalRecordBean;
import com.obvavo.stillness.adapter.BaseSectionQuickAdapter;
import com.obvavo.stillness.adapter.BaseViewHolder;

import java.util.List;

public class WithdrawalRecordAdapter extends BaseSectionQuickAdapter<WithdrawalRecordBean.ListBean, BaseViewHolder> {
    public WithdrawalRecordAdapter(List<WithdrawalRecordBean.ListBean> list) {
        super(R.layout.item_withdrawal_record, R.layout.item_withdrawal_record_label, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, WithdrawalRecordBean.ListBean item) {
        if (item == null) {
            return;
        }

        helper.itemView.setTag(item);
        // String concatenation turns an amount of "10" into "¥10", and a null amount into "¥null".
        helper.setText(R.id.record_money, "¥" + item.getAmount())
                .setText(R.id.record_acount, item.getAccount())
                .setText(R.id.record_date, item.getDate());
        TextView tv_status = helper.getView(R.id.record_status);
        // Only status "2" shows "review passed" in dark grey. Any other value, including null,
        // shows "under review" in green.
        if ("2".equals(item.getStatus())) {
            tv_status.setText("审核通过");
            tv_status.setTextColor(Color.parseColor("#333333"));
        } else {
            tv_status.setText("审核中");
            tv_status.setTextColor(Color.parseColor("#28C445"));
        }
    }

    @Override
    protected void convertHead(BaseViewHolder helper, WithdrawalRecordBean.ListBean item) {
        if (item == null) {
            return;
        }

        // Header rows read the public header field directly instead of calling a getter.
        helper.setText(R.id.record_label, item.header);

    }


}
