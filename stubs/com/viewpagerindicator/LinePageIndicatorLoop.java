// Stand-in for com.viewpagerindicator.LinePageIndicatorLoop (the app's addition to ViewPagerIndicator, not
// served here): a LinePageIndicator for a looping pager whose adapter repeats setPageCount(n) real pages, so it
// draws n lines and lights line (position % n).
package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;

public class LinePageIndicatorLoop extends LinePageIndicator {
    private int pageCount;

    public LinePageIndicatorLoop(Context context) {
        super(context);
    }

    public LinePageIndicatorLoop(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinePageIndicatorLoop(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPageCount(int count) {
        pageCount = count;
        requestLayout();
        invalidate();
    }

    @Override
    protected int getCount() {
        return pageCount;
    }

    @Override
    protected int toLine(int position) {
        return pageCount > 0 ? position % pageCount : 0;
    }
}
