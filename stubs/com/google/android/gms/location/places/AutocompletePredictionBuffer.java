// Stand-in for Google Places' AutocompletePredictionBuffer: the predictions of one query and its status.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataBuffer;

import java.util.ArrayList;
import java.util.List;

public final class AutocompletePredictionBuffer implements Result, DataBuffer<AutocompletePrediction> {

    private final Status mStatus;
    private final List<AutocompletePrediction> mPredictions;

    AutocompletePredictionBuffer(Status status, List<AutocompletePrediction> predictions) {
        mStatus = status;
        mPredictions = new ArrayList<AutocompletePrediction>(predictions);
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }

    @Override
    public int getCount() {
        return mPredictions.size();
    }

    @Override
    public AutocompletePrediction get(int position) {
        return mPredictions.get(position);
    }

    @Override
    public void release() {
        mPredictions.clear();
    }
}
