/*
 * Builds shared custom views on a bare Robolectric Activity and checks each one on its own, adding
 * FrameLayoutWithHole's draw flag and MiniRedbagView's observer cleanup to the three named below.
 * layOut gives a view an exact size, positions it and draws it once, so code that depends on size
 * or drawing runs as it would on screen.
 */
package com.obvavo.priralia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvavo.priralia.AppTest;
import com.obvavo.priralia.R;
import com.obvavo.priralia.gold.reward.view.VerifyClick;
import com.obvavo.priralia.gold.task.view.StrokeTextView;
import com.obvavo.priralia.index.view.MiniRedbagView;
import com.obvavo.priralia.manager.ApplicationManager;
import com.obvavo.priralia.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** The shared views: the loading view (records), the tap check (reward), the outlined text (task). */
public class ViewsTest extends AppTest {
    /**
     * A plain Activity, rebuilt before each test, that serves only as the views' context.
     */
    private Activity mScreen;

    @Before
    public void openAScreen() {
        mScreen = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void layOut(View view, int width, int height) {
        // EXACTLY specs force the given size whatever the view asks for; drawing into a bitmap of
        // the same size runs the view's drawing code as well.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        view.draw(new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void theLoadingViewShowsItsTitleAndHidesAnErrorWhole() {
        View content = new View(mScreen);
        DataLoadingView loading = new DataLoadingView(mScreen);
        loading.showLoading(content, "记录加载中");
        assertEquals("记录加载中", loading.getLoadingText().getText().toString());
        // Showing the loading view hides the content view handed to it, and hide makes that view
        // visible again.
        assertEquals(View.GONE, content.getVisibility());

        loading.showErrorView();
        assertTrue(loading.isClickable());
        loading.hide();
        assertEquals(View.GONE, loading.findViewById(R.id.iv_view_icon).getVisibility());
        assertFalse(loading.isClickable());
        assertEquals(View.VISIBLE, content.getVisibility());
    }

    @Test
    public void theTapCheckKeepsItsBlockInsideTheLayerAndAboveTheBand() {
        VerifyClick layer = new VerifyClick(mScreen);
        layOut(layer, 600, 400);
        // Forty calls to init give many placements to check; every child must fit within 600 by
        // 400 and end above the bottom 52dp band.
        for (int i = 0; i < 40; i++) {
            layer.init(Color.LTGRAY, Color.RED);
        }
        for (int i = 0; i < layer.getChildCount(); i++) {
            View block = layer.getChildAt(i);
            assertTrue(block.getX() + block.getLayoutParams().width <= 600);
            assertTrue(block.getY() + block.getLayoutParams().height <= 400 - AppUtils.dip2px(52));
        }
    }

    @Test
    public void theOutlineFollowsTheTextAndTheStrokeColourAtTheViewsSize() {
        StrokeTextView title = new StrokeTextView(mScreen);
        title.setLayoutParams(new ViewGroup.LayoutParams(300, 60));
        title.setText("第一步");
        layOut(title, 300, 60);
        // The text and stroke colour change after a first layout, and the second layout must carry
        // both to the private mBackGroundText copy, which also takes the view's 300px width.
        title.setText("第二步");
        title.setStrokeColor(Color.RED);
        layOut(title, 300, 60);
        TextView outline = ReflectionHelpers.getField(title, "mBackGroundText");
        assertEquals("第二步", outline.getText().toString());
        assertEquals(Color.RED, outline.getCurrentTextColor());
        assertEquals(300, outline.getWidth());
    }

    @Test
    public void aHoleSetOnAViewBuiltWithAStyleIsDrawn() {
        FrameLayoutWithHole guide = new FrameLayoutWithHole(mScreen, null, 0);
        // Made through the three-argument constructor; after setData, drawing must be switched on.
        guide.setData(Color.BLACK, 8, 10, 10, 100, 40);
        assertFalse(guide.willNotDraw());
    }

    @Test
    public void theRedPacketViewLetsGoOfTheNoticesWhenDestroyed() {
        // Counting ApplicationManager's observers before creating the view and after destroying it
        // checks that onDestroy removes every observer the constructor added.
        int before = ApplicationManager.getInstance().countObservers();
        MiniRedbagView mini = new MiniRedbagView(mScreen);
        mini.onDestroy();
        assertEquals(before, ApplicationManager.getInstance().countObservers());
    }
}
