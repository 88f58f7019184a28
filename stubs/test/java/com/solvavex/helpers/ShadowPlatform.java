/*
 * Stand-in for the game's C++ side of Platform.setStoreVersionString (a JNI native of the engine,
 * which is not rebuilt here): a Robolectric shadow that keeps the value it is handed.
 */
package com.solvavex.helpers;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Platform.class)
public class ShadowPlatform {
    public static String storeVersionString;

    /**
     * Keeps the value instead of handing it to native code.
     */
    @Implementation
    protected static void setStoreVersionString(String versionString) {
        storeVersionString = versionString;
    }
}
