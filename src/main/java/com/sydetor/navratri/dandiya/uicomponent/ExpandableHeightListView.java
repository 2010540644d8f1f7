/*
 * A ListView subclass that changes only how its height is measured, so it can sit inside a
 * scrolling parent at full length.
 */
package com.sydetor.navratri.dandiya.uicomponent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView that measures to the full height of its rows, so that inside a scroll view every
 * row shows instead of a one-row window.
 */
public class ExpandableHeightListView extends ListView {

    public ExpandableHeightListView(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The largest size that MeasureSpec holds, so the list asks for the height of all rows.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        // AT_MOST with 536,870,911 (Integer.MAX_VALUE >> 2, which fits MeasureSpec's 30-bit size
        // field) lets ListView measure every row and take their summed height. The width spec
        // passes through unchanged.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
