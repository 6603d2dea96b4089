/*
 * Base activity that gives subclasses the activity itself as their Context and a switch for the
 * window's fullscreen flag, which hides the status bar while set.
 */
package com.obvavo.stillness;

import android.content.Context;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The root of the app's screens.
 */
public abstract class TopBaseActivity extends AppCompatActivity {

    protected Context getContext() {
        return this;
    }

    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
