// Stand-in for Google Play services' DataBufferUtils: copies a DataBuffer into a list and releases it.
package com.google.android.gms.common.data;

import java.util.ArrayList;

public final class DataBufferUtils {

    private DataBufferUtils() {
    }

    public static <T> ArrayList<T> freezeAndClose(DataBuffer<T> buffer) {
        ArrayList<T> list = new ArrayList<T>(buffer.getCount());
        try {
            for (int i = 0; i < buffer.getCount(); i++) {
                list.add(buffer.get(i));
            }
        } finally {
            buffer.release();
        }
        return list;
    }
}
