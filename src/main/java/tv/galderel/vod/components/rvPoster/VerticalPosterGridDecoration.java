package tv.galderel.vod.components.rvPoster;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Spacing around the items of a grid of spanCount columns: between the columns and below each row. */
public class VerticalPosterGridDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int spacing;

    public VerticalPosterGridDecoration(int spanCount, int spacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int column = parent.getChildAdapterPosition(view) % spanCount;
        outRect.left = spacing * column / spanCount;
        outRect.right = spacing - spacing * (column + 1) / spanCount;
        outRect.bottom = spacing;
    }
}
