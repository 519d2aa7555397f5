/*
 * Clears Parse's static eventually queue and both plugin registries, which otherwise outlive one
 * test's Application in the same JVM.
 */
package com.parse;

/**
 * Lets the next test's Application initialize Parse again in this JVM: Parse.destroy() fails under
 * Robolectric, so this clears what it would.
 */
public final class ParseReset {
    private ParseReset() {
    }

    public static void reset() {
        Parse.eventuallyQueue = null;
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
    }
}
