package com.zalnorio.android.Core.Patient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnorio.android.ClinicTestBase;
import com.zalnorio.android.Core.Base.BaseActivity;
import com.zalnorio.android.Helpers.AppConst;
import com.zalnorio.android.ServiceLayer.RestMethods;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/** Signs in and reads back what the replacement server holds; real image decoding for picked photos. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class PatientTestBase extends ClinicTestBase {

    protected RestMethods api;

    @Before
    public void signInFirst() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        signIn();
        api = BaseActivity.prepareRetroFit();
    }

    /** A name no other test uses. */
    protected static String unique(String name) {
        return name + " T" + System.nanoTime();
    }

    /** Adds a patient ("name surname") on the server and returns its id. */
    protected String newPatient(String fullName) throws Exception {
        String[] name = fullName.split(" ", 2);
        return api.addPatient(BaseActivity.getDefaultParams(), name[0], name[1], "", "05550000000", "", "Female").execute().body().patient.id;
    }

    /** Each request the app sends from watchRequests() on: its decoded query and form, then the server's answer. */
    protected final List<String> sent = new CopyOnWriteArrayList<>();
    /** Requests whose URL contains held wait until release counts down. */
    protected volatile String held = "\u0000";
    protected final CountDownLatch release = new CountDownLatch(1);

    protected void watchRequests() throws Exception {
        intercept(chain -> {
            Request request = chain.request();
            if (request.url().toString().contains(held)) {
                try { release.await(); } catch (InterruptedException e) { throw new IOException(e); }
            }
            Buffer form = new Buffer();
            if (request.body() != null) request.body().writeTo(form);
            Response response = chain.proceed(request);
            sent.add(URLDecoder.decode(request.url().query() + "&" + form.readUtf8(), "UTF-8") + " -> " + response.peekBody(1 << 20).string());
            return response;
        });
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The photo path the server holds for the patient, "" when there is none. */
    protected String profilePhoto(String id) {
        try {
            return api.getSpecificPatient(BaseActivity.getDefaultParams(), id).execute().body().data.profilePhoto;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static byte[] png(int width, int height) {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /** Whether the view shows a loaded picture of that colour (the placeholder is a picture too). */
    protected static boolean shows(ImageView view, int colour) {
        if (!(view.getDrawable() instanceof BitmapDrawable)) return false;
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) == colour;
    }

    /** The picture the server serves at a photo path. */
    protected static Bitmap image(String path) throws IOException {
        Request request = new Request.Builder().url(AppConst.baseURL + path + AppConst.loggedUserFullPath).build();
        byte[] png = new OkHttpClient().newCall(request).execute().body().bytes();
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    /** Answers the open photo options with the gallery and picks a width x height picture there. */
    protected static void pickFromGallery(Activity activity, int width, int height) throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri uri = Uri.parse("content://gallery.example/images/" + System.nanoTime());
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png(width, height)));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    protected static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }
}
