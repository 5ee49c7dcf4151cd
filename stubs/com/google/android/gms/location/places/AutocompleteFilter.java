// Stand-in for Google Places' AutocompleteFilter (the app only passes one along; no filter is built).
package com.google.android.gms.location.places;

public final class AutocompleteFilter {

    private AutocompleteFilter() {
    }
}
