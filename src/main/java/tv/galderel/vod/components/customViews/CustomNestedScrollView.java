package tv.galderel.vod.components.customViews;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

/** A scroll view that tells its listener of each scroll, so a list in it can load more at the end. */
public class CustomNestedScrollView extends NestedScrollView {

    public interface EndlessScrollListener {
        void onScrollChanged(CustomNestedScrollView scrollView, int x, int y, int oldX, int oldY);
    }

    private EndlessScrollListener listener;

    public CustomNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(EndlessScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (listener != null)
            listener.onScrollChanged(this, x, y, oldX, oldY);
    }
}
