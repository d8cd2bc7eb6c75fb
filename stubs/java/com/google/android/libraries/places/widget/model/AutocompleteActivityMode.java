/* Stand-in (stubs/) for Google Places, which needs Google's servers: a place search over android.location.Geocoder. */
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode { FULLSCREEN, OVERLAY }
