// Stand-in for Google Places' AutocompletePrediction: one suggested place, with the parts that matched the query.
package com.google.android.gms.location.places;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

public final class AutocompletePrediction {

    private final String mPlaceId;
    private final String mDescription;
    private final int[] mMatchOffsets;
    private final int[] mMatchLengths;

    AutocompletePrediction(String placeId, String description, int[] matchOffsets, int[] matchLengths) {
        mPlaceId = placeId;
        mDescription = description;
        mMatchOffsets = matchOffsets;
        mMatchLengths = matchLengths;
    }

    public String getPlaceId() {
        return mPlaceId;
    }

    /** The place's full description, with matchStyle (if any) on the parts that matched the query. */
    public CharSequence getFullText(CharacterStyle matchStyle) {
        SpannableString text = new SpannableString(mDescription);
        if (matchStyle != null) {
            for (int i = 0; i < mMatchOffsets.length; i++) {
                int start = Math.min(mMatchOffsets[i], text.length());
                int end = Math.min(start + mMatchLengths[i], text.length());
                text.setSpan(CharacterStyle.wrap(matchStyle), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return text;
    }
}
