package com.zalnorio.android;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnorio.android.ServiceLayer.RetrofitFactory;

/** ClinicTestBase, and waiting for the server and reading rows of lists. */
public abstract class ScreenTestBase extends ClinicTestBase {

    /** Waits until the app's REST calls have been answered and their callbacks have run. */
    public static void awaitServer() {
        okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) RetrofitFactory.getRetrofit().callFactory()).dispatcher();
        await(() -> calls.runningCallsCount() == 0);
    }

    /** Lays the list out tall enough for every row and returns row i. */
    public static View row(RecyclerView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }
}
