/*
 * Stand-in for Google Play services (see stubs/README.md): this machine has neither the Play
 * services app nor its map renderer, so only the members the app calls are here, with the real
 * package, class names and signatures.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }
}
