/*
 * Stand-in for the Aviary photo editor SDK (not to be had): the output sizes that the app asks for.
 */
package com.aviary.android.feather.sdk.internal.headless.utils;

public enum MegaPixels {
    Mp5(5);

    public final int megapixels;

    MegaPixels(int megapixels) {
        this.megapixels = megapixels;
    }
}
