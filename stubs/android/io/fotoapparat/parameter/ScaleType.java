// Stand-in for the Fotoapparat camera library: how the preview fills its CameraView.
package io.fotoapparat.parameter;

public enum ScaleType {
    /**
     * Only CenterCrop here; Fotoapparat's ScaleType also has CenterInside.
     */
    CenterCrop
}
