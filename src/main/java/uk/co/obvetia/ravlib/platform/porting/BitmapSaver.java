/*
 * Writes a Bitmap to a file path as JPEG (type 2) or PNG (type 1) at the given quality, returning
 * true on success and false for any other type. On IOException it deletes the path and hands the
 * exception to NoStorageSpaceException.checkAndThrow with the bitmap's estimated uncompressed
 * size.
 */
package uk.co.obvetia.ravlib.platform.porting;

import android.graphics.Bitmap;
import android.text.TextPaint;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import files.FileOps;
import uk.co.obvetia.ravlib.common.exception.NoStorageSpaceException;

public class BitmapSaver extends FileOps {
    private static TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG|TextPaint.SUBPIXEL_TEXT_FLAG);

    public static boolean saveBitmap(int bitmapType, int quality, String path, Bitmap bitmap) throws IOException {
        Bitmap.CompressFormat format = null;
        if (bitmapType==2) {
            format = Bitmap.CompressFormat.JPEG;
        } else if (bitmapType==1) {
            format = Bitmap.CompressFormat.PNG;
        }
        if (format!=null) {
            try {
                OutputStream out = new BufferedOutputStream(new FileOutputStream(path));
                bitmap.compress(format, quality, out);
                out.close();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                FileHandle.deleteRecursively(path);
                // Estimates the uncompressed size from the pixel config. Example: a 100x50 RGB_565
                // bitmap gives 2*100*50 = 10000 bytes, and any config not listed counts as 4
                // bytes.
                int bytesPerPixel = 4;
                switch (bitmap.getConfig()) {
                    case RGB_565:
                    case ARGB_4444:
                        bytesPerPixel = 2;
                        break;
                    case ALPHA_8:
                        bytesPerPixel = 1;
                        break;
                    case ARGB_8888:
                    default:
                        break;
                }
                NoStorageSpaceException.checkAndThrow(e, true, path, bytesPerPixel*bitmap.getWidth()*bitmap.getHeight());
            }
        }
        // Reached for unknown types, and after an IOException if checkAndThrow returns without
        // throwing.
        return false;
    }
}
