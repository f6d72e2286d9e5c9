/*
 * Pads every RecyclerView cell by half the grid spacing on all four sides, so two neighbouring
 * cells end up one full spacing apart.
 */
package com.mivorio.dev542273.app638084;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gives every grid cell the same small gap on each side (R.dimen.grid_spacing between cells).
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    /**
     * Computed once in the constructor with integer division, so an odd size loses its remainder:
     * 9 px gives 4 per side and 8 between cells.
     */
    private final int halfSpacing;

    public GridSpacingDecoration(Context context) {
        halfSpacing = context.getResources().getDimensionPixelSize(R.dimen.grid_spacing) / 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
