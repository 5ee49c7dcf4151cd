// Stand-in for happycoders' LoaderView: a dimmed overlay with a spinner, shown while any task is open.
package com.happycoders.progressbar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class LoaderView extends FrameLayout implements ILoaderView {

    /** Stands in where no overlay can be shown: it shows nothing. */
    public static final ILoaderView STUB = new ILoaderView() {
        @Override
        public void show(Object owner, String key) {
        }

        @Override
        public void hide(String key) {
        }

        @Override
        public void hideAll(Object owner) {
        }
    };

    /** Open tasks: key to owner. */
    private final Map<String, Object> mTasks = new LinkedHashMap<String, Object>();

    public LoaderView(Context context) {
        super(context);
        setBackgroundColor(0x80000000);
        // Swallows touches meant for the screen below while shown.
        setClickable(true);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setVisibility(GONE);
    }

    @Override
    public void show(Object owner, String key) {
        synchronized (mTasks) {
            mTasks.put(key, owner);
        }
        updateVisibility();
    }

    @Override
    public void hide(String key) {
        synchronized (mTasks) {
            mTasks.remove(key);
        }
        updateVisibility();
    }

    @Override
    public void hideAll(Object owner) {
        synchronized (mTasks) {
            for (Iterator<Object> it = mTasks.values().iterator(); it.hasNext(); ) {
                if (it.next() == owner) it.remove();
            }
        }
        updateVisibility();
    }

    /** Views change on the main thread only; callers may be on any thread. */
    private void updateVisibility() {
        Runnable update = new Runnable() {
            @Override
            public void run() {
                synchronized (mTasks) {
                    setVisibility(mTasks.isEmpty() ? GONE : VISIBLE);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) update.run();
        else new Handler(Looper.getMainLooper()).post(update);
    }
}
