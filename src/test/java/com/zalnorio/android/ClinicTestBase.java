package com.zalnorio.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.zalnorio.android.Core.Base.BaseActivity;
import com.zalnorio.android.Helpers.AppConst;
import com.zalnorio.android.Models.Response.Login.ApiLogin;
import com.zalnorio.android.ServiceLayer.RetrofitFactory;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/** Points the app at the replacement clinic server that the build starts, and waits for its answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class ClinicTestBase {

    /**
     * The account the clinic server started by the build knows. Tests across the suite assert on
     * this workplace's and user's data.
     */
    public static final String WORKPLACE = "40213", USER = "ayse", PASSWORD = "Klinik123";

    protected Context context;

    @Before
    public void pointAtReplacementServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The build passes the server's address in the system property clinic.url.
        AppConst.baseURL = System.getProperty("clinic.url");
        // The same address is also stored where the app keeps it in preferences, so code that
        // reads it from there gets this server too.
        context.getSharedPreferences("BASEURL", Context.MODE_PRIVATE).edit().putString("baseURL", AppConst.baseURL).commit();
        // The field is static, so it outlives a test. Setting it to null makes each test start
        // without the previous test's value.
        java.lang.reflect.Field defaults = BaseActivity.class.getDeclaredField("defaults");
        defaults.setAccessible(true);
        defaults.set(null, null);
        // Built once per process; a test may have left it on another URL or with a request recorder.
        setRetrofit(null);
    }

    /**
     * Replaces the static instance that RetrofitFactory hands out.
     */
    private static void setRetrofit(Retrofit retrofit) throws Exception {
        java.lang.reflect.Field field = RetrofitFactory.class.getDeclaredField("retrofit");
        field.setAccessible(true);
        field.set(null, retrofit);
    }

    /** From now on the app's requests also pass through this interceptor (until the next test). */
    protected static void intercept(Interceptor interceptor) throws Exception {
        // This builds on the client in use now. Interceptors added earlier in the same test stay
        // in the chain, and each new one is appended after them.
        Retrofit app = RetrofitFactory.getRetrofit();
        setRetrofit(app.newBuilder().client(((OkHttpClient) app.callFactory()).newBuilder().addInterceptor(interceptor).build()).build());
    }

    /** Logs in through the app's own REST call and keeps the login as LoginActivity does. */
    protected void signIn() throws Exception {
        // Runs synchronously on the test thread. Retrofit's body() is null for a non-2xx answer.
        ApiLogin login = BaseActivity.prepareRetroFit().login(WORKPLACE, USER, PASSWORD).execute().body();
        // Both calls are made, so the stored login and the in-memory login match.
        BaseActivity.saveLoginInfo(login, USER, WORKPLACE, PASSWORD, context);
        BaseActivity.getLoginInfo(login, USER, WORKPLACE, PASSWORD);
    }

    /** Runs the main looper, where Retrofit delivers its callbacks, until the condition holds. */
    public static void await(BooleanSupplier condition) {
        // A 30 s wall-clock limit, so a condition that never holds fails the test instead of
        // hanging it.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for the app", System.currentTimeMillis() < end);
            // 50 ms of looper time lets delayed posts run. The short real sleep gives OkHttp's
            // threads time to deliver.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        // Runs whatever was posted by the step that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next activity the app starts and returns its intent. */
    public static Intent awaitStarted(Class<?> activity) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent[] seen = new Intent[1];
        await(() -> {
            Intent next;
            // Drains every started intent and keeps the last one that matches. Intents for other
            // activities are consumed and lost.
            while ((next = app.getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName())) seen[0] = next;
            }
            return seen[0] != null;
        });
        return seen[0];
    }

    /** Measures and lays the view out tall enough for every row of its lists to bind. */
    public static void layOut(android.view.View view) {
        // 1080 by 20000 px, exact. The large height makes a RecyclerView bind every row, not only
        // those a phone screen would show.
        view.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(20000, android.view.View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 20000);
    }

    /** Lays the screen out and checks that a finger can tap the control: it has a width and a height. */
    public static android.view.View tappable(android.view.View control) {
        layOut(control.getRootView());
        // The control needs an id: getResourceEntryName throws for a view without one.
        assertTrue(control.getResources().getResourceEntryName(control.getId()) + " has no size to tap", control.getWidth() > 0 && control.getHeight() > 0);
        return control;
    }

    /** A new row of the list's own adapter, bound to each position in turn, as a recycled row is. */
    @SuppressWarnings("unchecked")
    public static android.view.View bound(androidx.recyclerview.widget.RecyclerView list, int... positions) {
        androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder> adapter =
                (androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>) list.getAdapter();
        // One holder of view type 0 is rebound at each position in order. Anything a bind fails to
        // reset shows from the earlier bind.
        androidx.recyclerview.widget.RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        for (int position : positions) adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The text the view with this id shows inside the given view. */
    public static String text(android.view.View parent, int id) {
        return ((android.widget.TextView) parent.findViewById(id)).getText().toString();
    }

    /** From now on a request with exactly this query fails on the network (code 0) or gets this HTTP status and body. */
    protected static void answer(String query, int code, String body) throws Exception {
        intercept(chain -> {
            // Matches the whole query string exactly. A URL without a query gives null, so its
            // request passes through.
            if (!query.equals(chain.request().url().query())) return chain.proceed(chain.request());
            // An IOException reaches Retrofit callbacks as onFailure, not as an HTTP response.
            if (code == 0) throw new java.io.IOException("no network");
            return status(chain.request(), code, body);
        });
    }

    /** The server's answer to the request with this HTTP status and body, as a failing server gives it. */
    public static okhttp3.Response status(okhttp3.Request request, int code, String body) {
        return new okhttp3.Response.Builder().request(request).protocol(okhttp3.Protocol.HTTP_1_1).code(code).message("stub")
                .body(okhttp3.ResponseBody.create(okhttp3.MediaType.get("application/json"), body)).build();
    }
}
