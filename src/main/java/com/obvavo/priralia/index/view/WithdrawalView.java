/*
 * Shows a coin withdrawal panel: a header with a label, a limit amount and a slogan, a tips row,
 * and a three-column grid of amount cells backed by WithdrawalMoneyItemAdapter. setData fills the
 * header and hands the list and an initial selected index to the adapter. Taps on a cell move the
 * selection and report the chosen bean through OnMoneyClickListener. currentPosition mirrors the
 * adapter's select position, so the previously selected cell can be rebound when the selection
 * changes or when resetAdapter clears it.
 */
package com.obvavo.priralia.index.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvavo.priralia.R;
import com.obvavo.priralia.user.adapter.WithdrawalMoneyItemAdapter;
import com.obvavo.priralia.user.bean.WithdrawalBean;
import com.obvavo.priralia.utils.AppUtils;
import com.obvavo.priralia.utils.RecyclerViewSpacesItem;
import com.obvavo.stillness.adapter.BaseQuickAdapter;

import java.util.List;

/**
 * Withdrawal amount picker laid out as a three-column grid. currentPosition holds the selected
 * grid position, or -1 when nothing is selected.
 */
public class WithdrawalView extends LinearLayout {
    private WithdrawalMoneyItemAdapter mAdapter;
    private TextView labelTv, moneyTv, sloganTv;
    private int currentPosition = -1;
    /**
     * Optional; taps still move the selection when no listener is set.
     */
    private OnMoneyClickListener onMoneyClickListener;

    public WithdrawalView(Context context) {
        super(context);
        init(context);
    }

    public WithdrawalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    /**
     * Shared by both constructors. It inflates the layout into this view, so the findViewById
     * calls below search its children, then sets up the grid and tap handling. The adapter starts
     * with no data until setData is called.
     */
    private void init(Context context) {
        inflate(context, R.layout.view_withdrawal_money, this);
        labelTv = findViewById(R.id.withdrawal_label);
        moneyTv = findViewById(R.id.limit_money);
        sloganTv = findViewById(R.id.label_slogan);
        RecyclerView recyclerView = findViewById(R.id.withdrawal_recyclerView);
        // Three equal columns that scroll vertically and are not reversed.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3, RecyclerView.VERTICAL, false));
        // Cell spacing is 4dp, converted by AppUtils.dip2px before it is handed to the decoration.
        recyclerView.addItemDecoration(new RecyclerViewSpacesItem(AppUtils.dip2px(4)));
        mAdapter = new WithdrawalMoneyItemAdapter(null);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The bean is read from the tapped cell's tag, not from the adapter's list. A
                // missing tag makes the tap do nothing, and so does tapping the cell that is
                // already selected.
                WithdrawalBean.NormalBean normalBean = (WithdrawalBean.NormalBean) view.getTag();
                if (currentPosition == position || normalBean == null){
                    return;
                }
                // Only cells with status "1" can be selected. Any other status leaves the
                // selection unchanged and falls through to the toast.
                if("1".equals(normalBean.getStatus())) {
                    // The old and new positions are both refreshed with the "update" payload, so
                    // only those two cells rebind. The old position must be notified before
                    // currentPosition is overwritten.
                    mAdapter.setSelectPosition(position);
                    mAdapter.notifyItemChanged(currentPosition,"update");
                    mAdapter.notifyItemChanged(position,"update");
                    currentPosition = position;
                    // The listener gets the bean and its grid position after the selection has
                    // already moved.
                    if (onMoneyClickListener != null) onMoneyClickListener.moneyClick(normalBean, position);
                    return;
                }
                Toast.makeText(getContext(),"今日次数已提现完，明日再来~",Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * The header texts and icons are fixed here; only the limit amount and the tips text come from
     * the caller. The tips row is made visible on every call.
     */
    public void setData(List<WithdrawalBean.NormalBean> normalList, String limitAmount, String conditionsTxt, int showIndex){
        labelTv.setText("元宝提现");
        moneyTv.setText(limitAmount);
        sloganTv.setText("看广告，拿元宝，秒到账");
        LinearLayout ly = findViewById(R.id.money_tips_ly);
        labelTv.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.ic_xxwtb_btn_uxz_coin,0);
        moneyTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.index_aev_wpmn_coin,0,0,0);
        ly.setVisibility(View.VISIBLE);
        TextView tips = findViewById(R.id.money_tips);
        tips.setText(conditionsTxt);
        // The selection is set before setNewData, so the first bind of the new list already
        // highlights showIndex; pass -1 for no selection. Example: showIndex 2 highlights the
        // third cell of the first row.
        currentPosition = showIndex;
        mAdapter.setSelectPosition(showIndex);
        mAdapter.setNewData(normalList);
    }
    /**
     * Clears the selection. The adapter is told first, then only the previously selected cell is
     * rebound with the "update" payload. currentPosition goes back to -1, so the next tap on any
     * cell is accepted.
     */
    public void resetAdapter(){
        mAdapter.setSelectPosition(-1);
        mAdapter.notifyItemChanged(currentPosition,"update");
        currentPosition = -1;
    }
    public void setOnMoneyClickListener(OnMoneyClickListener onMoneyClickListener) {
        this.onMoneyClickListener = onMoneyClickListener;
    }
    public interface OnMoneyClickListener{
        void moneyClick(WithdrawalBean.NormalBean normalBean, int position);
    }
}
