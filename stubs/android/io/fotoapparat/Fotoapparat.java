// Stand-in for the Fotoapparat camera library: no camera device here, so a picture is a generated solid-colour bitmap.
package io.fotoapparat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.result.PhotoResult;
import io.fotoapparat.view.CameraView;

public class Fotoapparat {

    public static Builder with(Context context) {
        return new Builder();
    }

    public void start() {
    }

    public void stop() {
    }

    /**
     * A landscape picture, as a phone's back camera sensor delivers it.
     */
    public PhotoResult takePicture() {
        Bitmap picture = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(96, 125, 139));
        return new PhotoResult(picture);
    }

    /**
     * Takes the preview view and the camera choices; without a camera there is nothing to apply
     * them to.
     */
    public static class Builder {

        public Builder into(CameraView cameraView) {
            return this;
        }

        public Builder previewScaleType(ScaleType scaleType) {
            return this;
        }

        public Builder photoResolution(String resolutionSelector) {
            return this;
        }

        public Builder lensPosition(String lensSelector) {
            return this;
        }

        public Fotoapparat build() {
            return new Fotoapparat();
        }
    }
}
