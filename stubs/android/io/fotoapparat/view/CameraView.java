// Stand-in for the Fotoapparat camera library: the preview area of a layout; with no camera it stays empty.
package io.fotoapparat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CameraView extends FrameLayout {

    /**
     * Only the inflation constructor, whereas Fotoapparat's CameraView also accepts just a
     * Context.
     */
    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
