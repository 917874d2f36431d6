package in.melvatec.skynetcableprepaidapp.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes an image file scaled down to about the size it will be shown at, so a camera photo
 * doesn't have to be held in memory at full resolution.
 */
public class BitmapDecoder {

    /**
     * The sample size is the largest power of two that keeps both sides at or above the
     * requested size; e.g. a 4000x3000 file asked for at 100x100 is decoded at 1/16, 250x187.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
