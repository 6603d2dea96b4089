// The README's start: runs the app in its host, Robolectric, against the server stand-in. It
// launches the launcher under App, agrees to the privacy dialog as a user would, lets the splash
// run, answers the first question, shows both tabs of the main screen, and prints what each screen
// shows; where Robolectric's native graphics can draw here, it also saves
// target/screens/<n>-<screen>.png.
package com.obvavo.stub;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvavo.priralia.App;
import com.obvavo.priralia.FullscreenActivity;
import com.obvavo.priralia.R;
import com.obvavo.priralia.index.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private int mScreen;

    @Test
    public void start() throws Exception {
        StubServer.get().reset();
        Settings.Secure.putString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID, "5f0e7c3a9b1d2e48");
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        FullscreenActivity splash = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        show("privacy dialog", privacy.getWindow().getDecorView());
        privacy.findViewById(R.id.btn_submit).performClick();
        run(300);
        show("splash", splash.getWindow().getDecorView());

        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            run(50);
            next = shadowOf(App.getInstance()).getNextStartedActivity();
            Thread.sleep(10);
        }
        System.out.println("started: " + next);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        run(3000);
        show("main screen, answer tab", main.getWindow().getDecorView());
        main.findViewById(R.id.btn_answer_a).performClick();
        run(1000);
        show("after a right answer: the reward video offer", ShadowDialog.getLatestDialog().getWindow().getDecorView());
        main.changeIndex(1);
        run(2000);
        show("main screen, mine tab", main.getWindow().getDecorView());
    }

    /** Runs the main thread for a while, its clock going on. */
    private static void run(int millis) throws InterruptedException {
        for (int t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    private void show(String name, View root) {
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + name + " ==" + texts);
        try {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            File file = new File(dir, (++mScreen) + "-" + name.replaceAll("[^a-z]+", "_") + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   saved " + file);
        } catch (Throwable e) {
            System.out.println("   (no picture: " + e + ")");
        }
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n   ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
