package tv.galderel.vod.components.customViews;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

/** A NestedScrollView that tells its listener each time it scrolls, so a list below can load more. */
public class CustomNestedScrollView extends NestedScrollView {

    public interface EndlessScrollListener {
        void onScrollChanged(CustomNestedScrollView scrollView, int x, int y, int oldX, int oldY);
    }

    private EndlessScrollListener scrollViewListener;

    public CustomNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(EndlessScrollListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollViewListener != null)
            scrollViewListener.onScrollChanged(this, x, y, oldX, oldY);
    }
}
