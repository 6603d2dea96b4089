/*
 * Answers the first two questions on the main screen and checks the counters and dialogs after
 * each one. A wrong answer shows the error dialog, leaves the right-answer count and the
 * multiplier label at zero, and still moves on. A right answer raises both to one and offers the
 * 100-coin reward video.
 */
package com.obvavo.priralia.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.obvavo.priralia.AppTest;
import com.obvavo.priralia.R;
import com.obvavo.priralia.index.ui.MainActivity;

import org.junit.Test;

public class AnswerFragmentTest extends AppTest {

    @Test
    public void aQuestionShowsAndEachAnswerGetsItsResultAndTheNextQuestion() {
        MainActivity main = startMain();
        assertEquals("- 第 1 题 -", text(main, R.id.tv_no));
        assertEquals("一年有几个季节？", text(main, R.id.tv_title));
        assertEquals("已答对题目:0", text(main, R.id.tv_right_no));

        // question 1's right answer is the first; the second is wrong
        main.findViewById(R.id.btn_answer_b).performClick();
        // The next question number shows that the answer was processed, so dialogs are read only
        // after it changes.
        loopUntil("question 2", () -> text(main, R.id.tv_no).equals("- 第 2 题 -"));
        Dialog error = latestDialog();
        assertNotNull(error.findViewById(R.id.reward_txt));
        assertEquals("回答错误", ((android.widget.TextView) error.findViewById(R.id.reward_txt)).getText().toString());
        // The error dialog is still showing after the next question has loaded.
        assertTrue(error.isShowing());
        assertEquals("x0", text(main, R.id.label2));

        // question 2's right answer is the second: the reward video is offered
        main.findViewById(R.id.btn_answer_b).performClick();
        loopUntil("question 3", () -> text(main, R.id.tv_no).equals("- 第 3 题 -"));
        assertEquals("已答对题目:1", text(main, R.id.tv_right_no));
        assertEquals("x1", text(main, R.id.label2));
        // The latest dialog at this point is the reward offer for the right answer.
        Dialog reward = latestDialog();
        assertTrue(reward.isShowing());
        assertEquals("+100≈0.01元", ((android.widget.TextView) reward.findViewById(R.id.dialog_gold)).getText().toString());
    }
}
