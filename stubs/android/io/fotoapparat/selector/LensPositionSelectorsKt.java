// Stand-in for the Fotoapparat camera library: lens selectors; with no camera device a choice is only its name.
package io.fotoapparat.selector;

public final class LensPositionSelectorsKt {

    /**
     * Fotoapparat returns a lens selector function here, not a String.
     */
    public static String back() {
        return "back";
    }
}
