// Stand-in for happycoders' LoaderView_ (the AndroidAnnotations-built LoaderView): builds the overlay in code.
package com.happycoders.progressbar;

import android.content.Context;

public final class LoaderView_ extends LoaderView {

    private LoaderView_(Context context) {
        super(context);
    }

    public static LoaderView_ build(Context context) {
        return new LoaderView_(context);
    }
}
