// Stand-in for the Fotoapparat camera library: photo resolution selectors; with no camera device a choice is only its name.
package io.fotoapparat.selector;

public final class ResolutionSelectorsKt {

    /**
     * Fotoapparat returns a resolution selector function here, not a String.
     */
    public static String highestResolution() {
        return "highestResolution";
    }
}
