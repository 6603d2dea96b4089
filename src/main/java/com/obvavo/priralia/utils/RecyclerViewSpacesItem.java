/*
 * Gives every row of a RecyclerView the same gap on all four sides, and the layout reads these
 * offsets for each child.
 */
package com.obvavo.priralia.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The same space, in pixels, around every item of a list.
 */
public class RecyclerViewSpacesItem extends RecyclerView.ItemDecoration {
    private final int mSpace;

    public RecyclerViewSpacesItem(int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Neighbouring rows each add their own space, so two rows stand 2 × mSpace apart; for
        // example, a space of 8 leaves 16 px between them.
        outRect.set(mSpace, mSpace, mSpace, mSpace);
    }
}
