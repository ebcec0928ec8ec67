// Stand-in for the Fotoapparat camera library: a capture result handed over later on the main thread, as a camera would.
package io.fotoapparat.result;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<T> {

    private final T result;

    /**
     * The result is fixed when this is built, whereas Fotoapparat computes it asynchronously.
     */
    PendingResult(T result) {
        this.result = result;
    }

    public void whenDone(WhenDoneListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.whenDone(result));
    }

    public interface WhenDoneListener<T> {
        void whenDone(T result);
    }
}
