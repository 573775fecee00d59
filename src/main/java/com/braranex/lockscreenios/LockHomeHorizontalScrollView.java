package com.braranex.lockscreenios;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * A notification row that scrolls sideways. Reports each scroll, the finger's release and flings to
 * its listener; while auto-scroll returning is on, releases and flings are not reported.
 */
public class LockHomeHorizontalScrollView extends HorizontalScrollView {
    private ScrollListener scrollListener;
    private boolean autoScrollReturning = false;

    public LockHomeHorizontalScrollView(Context context) {
        super(context);
    }

    public LockHomeHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollListener listener) {
        scrollListener = listener;
    }

    public void setAutoScrollReturning(boolean returning) {
        autoScrollReturning = returning;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A fast release flings inside super, so onFling comes before onScrollEnd.
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && !autoScrollReturning && scrollListener != null) {
            scrollListener.onScrollEnd();
        }
        return handled;
    }

    @Override
    public void fling(int velocityX) {
        super.fling(velocityX);
        if (!autoScrollReturning && scrollListener != null) {
            scrollListener.onFling();
        }
    }

    public interface ScrollListener {
        void onScrollChanged(LockHomeHorizontalScrollView view, int x, int y, int oldx, int oldy);

        void onScrollEnd();

        void onFling();
    }
}
