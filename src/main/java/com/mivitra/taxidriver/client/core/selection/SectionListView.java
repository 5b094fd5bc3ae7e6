package com.mivitra.taxidriver.client.core.selection;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView for a SelectionAdapter that keeps the header of the section in view pinned over its
 * top. The pinned header is the adapter's transparent section view; the adapter's
 * makeSectionInvisibleIfFirstInList, called from the list's scroll listener, sets its text.
 */
public class SectionListView extends ListView {

    private View mPinnedHeader;

    public SectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        mPinnedHeader = (adapter instanceof SelectionAdapter)
                ? ((SelectionAdapter) adapter).getTransparentSectionView() : null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mPinnedHeader != null && getChildCount() > 0) {
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            mPinnedHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mPinnedHeader.layout(0, 0, width, mPinnedHeader.getMeasuredHeight());
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop());
            mPinnedHeader.draw(canvas);
            canvas.restore();
        }
    }
}
