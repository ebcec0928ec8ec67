// Stand-in for the Fotoapparat camera library: picture size transformers; scaled is the factor PhotoResult.toBitmap applies.
package io.fotoapparat.result.transformer;

public final class ResolutionTransformersKt {

    /**
     * Returns the factor itself, whereas Fotoapparat returns a function mapping one Resolution to
     * another.
     */
    public static float scaled(float scaleFactor) {
        return scaleFactor;
    }
}
