/*
 * Stand-in for Google Play services (see stubs/README.md): this machine has neither the Play
 * services app nor its map renderer, so only the members the app calls are here, with the real
 * package, class names and signatures.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    final CameraPosition cameraPosition;

    CameraUpdate(CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition;
    }
}
