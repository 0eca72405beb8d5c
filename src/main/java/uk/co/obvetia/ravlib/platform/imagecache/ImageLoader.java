/*
 * Turns an image URL into a bitmap: download buffers the whole body, then processBitmap reads the
 * dimensions, picks a power-of-two sample size and decodes once more at that size. Any failure
 * gives null.
 */
package uk.co.obvetia.ravlib.platform.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * ImageWorker that fetches the URL it is given and decodes it scaled down by a power of two, to no
 * less than size pixels on each side.
 */
public class ImageLoader extends ImageWorker {
    private final int size;

    public ImageLoader(Context context, int size) {
        super(context);
        this.size = size;
    }

    @Override
    protected Bitmap processBitmap(Object data) {
        // A failed download ends here with null, before any decode.
        final byte[] bytes = download(String.valueOf(data));
        if (bytes == null) {
            return null;
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass reads only the image's width and height, so no pixels are allocated for the
        // full-size image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        int sampleSize = 1;
        // Doubles the sample size while halving again would still keep both sides at least size.
        // For 1000x800 and size 200 it goes to 2 (500x400), then 4 (250x200). Going to 8 would
        // give 125 wide, so 4 is kept. Bytes that are not an image leave outWidth at -1, so the
        // size stays 1.
        while (options.outWidth / (sampleSize * 2) >= size && options.outHeight / (sampleSize * 2) >= size) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    /**
     * Gives the body of a 200 answer, or null.
     */
    private byte[] download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w("ImageLoader", "HTTP " + connection.getResponseCode() + " for " + url);
                return null;
            }
            final InputStream in = connection.getInputStream();
            // The whole body is buffered in memory, because decodeByteArray reads it twice.
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            Log.w("ImageLoader", "processBitmap - " + e + " for " + url);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
