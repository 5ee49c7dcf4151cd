// Stand-in for the DynamicListView sample (a ListView whose rows can be dragged to reorder them): a plain ListView; dragging is not rebuilt.
package com.example.android.listviewdragginganimation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import java.util.ArrayList;

public class DynamicListView extends ListView {

    /** The list a drag would reorder: the same list the adapter shows. */
    private ArrayList<?> mCheeseList;

    public DynamicListView(Context context) {
        super(context);
    }

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCheeseList(ArrayList<?> cheeseList) {
        mCheeseList = cheeseList;
    }
}
