// Stand-in for the Google Places SDK enum TypeFilter.
package com.google.android.libraries.places.api.model;

public enum TypeFilter { ADDRESS }
