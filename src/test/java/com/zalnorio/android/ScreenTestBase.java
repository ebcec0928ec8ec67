package com.zalnorio.android;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnorio.android.ServiceLayer.RetrofitFactory;

/** ClinicTestBase, and waiting for the server and reading rows of lists. */
public abstract class ScreenTestBase extends ClinicTestBase {

    /** Waits until the app's REST calls have been answered and their callbacks have run. */
    public static void awaitServer() {
        okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) RetrofitFactory.getRetrofit().callFactory()).dispatcher();
        // This is also true before any call is queued, so call it only after making the request.
        await(() -> calls.runningCallsCount() == 0);
    }

    /** Lays the list out tall enough for every row and returns row i. */
    public static View row(RecyclerView list, int i) {
        layOut(list);
        // A position with no laid-out row gives null and throws here.
        return list.findViewHolderForAdapterPosition(i).itemView;
    }
}
