/*
 * Checks the withdrawal-record screen opened from the mine page: records under day headers with
 * the newest first, a refresh that leaves the list as it was, the empty view, and a rightward edge
 * swipe that closes the screen. withdraw makes real withdrawals on server-set days so that the
 * records exist before the screen opens, and rows flattens the visible list into strings for
 * comparison.
 */
package com.obvavo.priralia.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvavo.priralia.AppTest;
import com.obvavo.priralia.R;
import com.obvavo.priralia.user.ui.WithdrawalRecordActivity;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class WithdrawalRecordActivityTest extends AppTest {

    private void withdraw(int option, String date) {
        // The server's day is set first so that the withdrawal carries that day, which becomes its
        // header in the record list.
        server.setToday(date);
        double before = user.money;
        pick(option);
        main.findViewById(R.id.withdrawal_submit).performClick();
        loopUntil("the withdrawal on " + date, () -> latestDialog().findViewById(R.id.success_btn) != null);
        latestDialog().dismiss();
    }

    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView label = row.findViewById(R.id.record_label);
            TextView money = row.findViewById(R.id.record_money);
            // A header row becomes "# " plus its label, a record row becomes its amount text, and
            // anything else becomes a placeholder; for example, a header and a record read as "#
            // day" and "¥0.3".
            rows.add(label != null ? "# " + label.getText() : money != null ? money.getText().toString() : "(no records)");
        }
        return rows;
    }

    @Test
    public void recordsShowUnderTheirDatesAndSwipeBackCloses() {
        openMine(2, true);
        withdraw(0, "2026-12-14");
        withdraw(1, "2026-12-15");
        main.findViewById(R.id.mine_record).performClick();
        WithdrawalRecordActivity records = follow(WithdrawalRecordActivity.class);
        RecyclerView list = records.findViewById(R.id.recyler_view);
        // Option 0 gives ¥0.3 and option 1 gives ¥1; the later day's header comes first.
        List<String> expected = List.of("# 2026-12-15", "¥1", "# 2026-12-14", "¥0.3");
        loopUntil("the records", () -> rows(list).equals(expected));

        View content = records.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // The touch starts 2px from the left edge and moves right in 40px steps up to 1000 at a
        // fixed height, forming a drag from the edge.
        content.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 400, 0));
        for (int x = 40; x <= 1000; x += 40) {
            content.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 400, 0));
        }
        content.dispatchTouchEvent(MotionEvent.obtain(t, t + 1040, MotionEvent.ACTION_UP, 1000, 400, 0));
        loopUntil("the swipe back", records::isFinishing);
    }

    @Test
    public void aRefreshKeepsTheFirstDatesHeader() {
        openMine(2, true);
        withdraw(0, "2026-12-15");
        main.findViewById(R.id.mine_record).performClick();
        WithdrawalRecordActivity records = follow(WithdrawalRecordActivity.class);
        RecyclerView list = records.findViewById(R.id.recyler_view);
        List<String> expected = List.of("# 2026-12-15", "¥0.3");
        loopUntil("the records", () -> rows(list).equals(expected));

        SwipeRefreshLayout refresh = records.findViewById(R.id.swiper_layout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        // Two record requests mean the refresh reached the server; afterwards the list must read
        // the same, keeping the single first header.
        loopUntil("the refresh", () -> server.records("coin_video/withdrawals_record").size() == 2 && !refresh.isRefreshing());
        assertEquals(expected, rows(list));
    }

    @Test
    public void aUserWithoutWithdrawalsSeesTheEmptyView() {
        openMine(0, false);
        main.findViewById(R.id.mine_record).performClick();
        WithdrawalRecordActivity records = follow(WithdrawalRecordActivity.class);
        RecyclerView list = records.findViewById(R.id.recyler_view);
        // With no withdrawals, the list holds a single child: the empty view with its text.
        loopUntil("the empty view", () -> list.getChildCount() == 1
                && "暂无提现记录".contentEquals(((TextView) list.getChildAt(0).findViewById(R.id.tv_view_content)).getText()));
        assertTrue(list.getChildAt(0).isShown());
    }
}
