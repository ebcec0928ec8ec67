// Stand-in for the Fotoapparat camera library: a taken picture as a Bitmap.
package io.fotoapparat.result;

import android.graphics.Bitmap;

/**
 * Unlike Fotoapparat's BitmapPhoto, this one has no rotationDegrees field.
 */
public class BitmapPhoto {

    public final Bitmap bitmap;

    BitmapPhoto(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
