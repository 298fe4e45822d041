package tv.galderel.vod.components.rvPoster;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Spacing between the posters of a grid of spanCount columns: between the columns and above each row but the first. */
public class VerticalPosterGridDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int spacing;

    public VerticalPosterGridDecoration(int spanCount, int spacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        final int position = parent.getChildAdapterPosition(view);
        final int column = position % spanCount;
        outRect.left = column * spacing / spanCount;
        outRect.right = spacing - (column + 1) * spacing / spanCount;
        if (position >= spanCount)
            outRect.top = spacing;
    }
}
