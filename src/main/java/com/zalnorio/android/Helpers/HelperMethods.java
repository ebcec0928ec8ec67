/*
 * Static Android helpers for switching the locale, rotating bitmaps, decoding a picture from a
 * content Uri down to about AppConst.pictureUploadWidth pixels, and loading a user image with
 * Glide. The two decode paths both call calculateInSampleSize to pick a power-of-two reduction.
 * The BitmapFactory path then passes the result through getResizedBitmap so its longest side
 * equals that width. No state is kept between calls.
 */
package com.zalnorio.android.Helpers;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.zalnorio.android.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class HelperMethods {

    public static void setLocale(String lang, Context context) {
        Locale locale = new Locale(lang);

        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        // Changes the context's shared Resources in place, so later string and resource lookups
        // through it use the new language.
        resources.updateConfiguration(configuration, metrics);
    }

    public static Bitmap rotateBitmap(Bitmap photo, float angle) {
        Matrix m = new Matrix();
        m.postRotate(angle);
        // Returns a new bitmap; the filter flag smooths pixels when the angle is not a multiple of
        // 90.
        return Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), m, true);
    }

    public static Bitmap downscaleBitmapViaImageDecoder(Uri imageUri, Context context) {
        try {
            // Runs after the header is read and before pixels are decoded. For a 4032x3024 photo
            // the required width is min(2000, 4032) = 2000, so the sample size is 2 and the crop
            // is 2016x1512.
            ImageDecoder.OnHeaderDecodedListener listener = ( imageDecoder, info, source) -> {
                Size originalSize = info.getSize();
                int sampleSize = calculateInSampleSize(originalSize.getWidth(), Math.min(AppConst.pictureUploadWidth, originalSize.getWidth()));
                int height = originalSize.getHeight() / sampleSize;
                int width = originalSize.getWidth() / sampleSize;
                Size targetSize = new Size(width, height);

                imageDecoder.setTargetSampleSize(sampleSize);
                imageDecoder.setCrop(new Rect( 0, 0, targetSize.getWidth(), targetSize.getHeight()));
            };
            ImageDecoder.Source decoderSource = ImageDecoder.createSource(context.getContentResolver(), imageUri);
            return ImageDecoder.decodeBitmap(decoderSource, listener);
        } catch (IOException e) {
            Log.d("","failed to downcale via image decoder method");
            e.printStackTrace();
        }
        // Reached only when the source cannot be read or decoded, so callers must handle null.
        return null;
    }

    public static Bitmap downscaledBitmapViaBitmapFactory(Uri currentMediaUri, Context context, boolean isMediaReadingFromFile, String currentMediaPath) {
        Bitmap bitmapImage = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode only fills options.outWidth; try-with-resources closes the stream,
        // which is why a fresh one is opened below.
        try (InputStream measuredIn = context.getContentResolver().openInputStream( currentMediaUri )) {
            BitmapFactory.decodeStream( measuredIn, null, options );
        } catch ( IOException e ) {
            e.printStackTrace();
        }

        // With inDensity set to the sample size and inTargetDensity set to 1, BitmapFactory scales
        // the decode by 1/sample. A 5000-pixel-wide image gets 2 and decodes about 2500 wide. If
        // the first decode failed, outWidth is -1 and the factor stays 1.
        options.inDensity = calculateInSampleSize(options.outWidth, AppConst.pictureUploadWidth);
        options.inTargetDensity = 1;

        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(currentMediaUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // In file mode the opened stream goes unused and decoding reads the path instead; the
        // stream is still closed below.
        if (isMediaReadingFromFile) {
            bitmapImage = BitmapFactory.decodeFile(currentMediaPath, options);
        }
        else {
            bitmapImage = BitmapFactory.decodeStream(in, null, options);
        }
        try {
            if (in != null) in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Missing or undecodable content gives no bitmap.
        if (bitmapImage == null) return null;
        // Clearing the density keeps the later scale and draws from rescaling by screen density
        // again.
        bitmapImage.setDensity(Bitmap.DENSITY_NONE);
        return getResizedBitmap(bitmapImage, AppConst.pictureUploadWidth);
    }

    public static int calculateInSampleSize(int size, int reqSize) {
        // Source image width
        final int origSize = size;
        int inSampleSize = 1;

        if (origSize > reqSize) {
            final int halfOrigSize = origSize / 2;

            // Calculate largest inSampleSize value that is a power of 2
            while ((halfOrigSize / inSampleSize) >= reqSize) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float) width / (float) height;
        // The longer side becomes maxSize and the other keeps the ratio. 4000x3000 becomes
        // 2000x1500, and 3000x4000 becomes 1500x2000. Smaller images are scaled up the same way.
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    public static void loadIImage(ImageView imageView, String url, Context context) {
        // A null url throws here. Blank or whitespace-only text shows the default user drawable
        // instead of a request.
        if ( url.trim().length() == 0 ) {
            Glide.with(context).load( R.drawable.ic_user ).

                    placeholder( R.drawable.ic_user ).

                    fitCenter().
                    centerCrop().into( imageView );
        } else {
            Glide.with(context).load( url).

                    placeholder( R.drawable.ic_user ).

                    fitCenter().
                    centerCrop().
                    into( imageView );
        }
            }
}
