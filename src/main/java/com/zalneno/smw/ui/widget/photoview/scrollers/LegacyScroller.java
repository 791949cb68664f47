/*
 * Adapts android.widget.Scroller to the AbstractScroller methods. Each call passes through to the
 * one Scroller built in the constructor, so a fling ends within its min and max bounds.
 */
package com.zalneno.smw.ui.widget.photoview.scrollers;

import android.content.Context;
import android.widget.Scroller;

public class LegacyScroller extends AbstractScroller {

    private final Scroller scroller;

    public LegacyScroller(Context context) {
        scroller = new Scroller(context);
    }

    @Override
    public boolean computeScrollOffset() {
        // True while the animation is still running; the new position is then read with getCurrX
        // and getCurrY.
        return scroller.computeScrollOffset();
    }

    @Override
    public void fling(int startX, int startY, int velocityX, int velocityY,
                      int minX, int maxX, int minY, int maxY, int overX, int overY) {
        // Scroller has no overfling support, so overX and overY are ignored
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
    }

    @Override
    public void forceFinished(boolean finished) {
        scroller.forceFinished(finished);
    }

    @Override
    public boolean isFinished() {
        return scroller.isFinished();
    }

    @Override
    public int getCurrX() {
        return scroller.getCurrX();
    }

    @Override
    public int getCurrY() {
        return scroller.getCurrY();
    }
}
