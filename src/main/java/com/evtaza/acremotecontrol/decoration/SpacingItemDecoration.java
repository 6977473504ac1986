/*
 * Adds equal spacing around RecyclerView items without doubling the gap between rows.
 */
package com.evtaza.acremotecontrol.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.right = spacing;
        outRect.left = spacing;
        outRect.bottom = spacing;
        // Only the first item gets top spacing; every other item's top gap comes from the bottom
        // spacing of the item above.
        outRect.top = (parent.getChildLayoutPosition(view) == 0) ? spacing : 0;
    }
}
