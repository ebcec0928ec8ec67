// Stand-in for the Fotoapparat camera library: a picture taken by Fotoapparat.takePicture().
package io.fotoapparat.result;

import android.graphics.Bitmap;

public class PhotoResult {

    private final Bitmap picture;

    public PhotoResult(Bitmap picture) {
        this.picture = picture;
    }

    /**
     * Each side is multiplied by scaleFactor, so 0.25 turns 800x600 into 200x150.
     */
    public PendingResult<BitmapPhoto> toBitmap(float scaleFactor) {
        // Scales by a plain factor, whereas Fotoapparat's toBitmap takes a resolution transformer
        // function.
        Bitmap scaled = Bitmap.createScaledBitmap(picture, Math.round(picture.getWidth() * scaleFactor),
                Math.round(picture.getHeight() * scaleFactor), true);
        return new PendingResult<>(new BitmapPhoto(scaled));
    }
}
