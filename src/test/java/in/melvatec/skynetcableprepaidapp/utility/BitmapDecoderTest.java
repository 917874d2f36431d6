/*
 * Checks BitmapDecoder.decodeSampledBitmapFromFile. Blank JPEGs of known size are written to the
 * app's cache directory and decoded against a requested size, and the resulting width x height is
 * compared.
 */
package in.melvatec.skynetcableprepaidapp.utility;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BitmapDecoderTest {

    /** The size a JPEG of width x height decodes at when asked for reqWidth x reqHeight. */
    private static String decoded(int width, int height, int reqWidth, int reqHeight) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), width + "x" + height + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Bitmap bitmap = BitmapDecoder.decodeSampledBitmapFromFile(file.getPath(), reqWidth, reqHeight);
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    @Test
    public void samplesByTheLargestPowerOfTwoThatKeepsBothSidesAtTheRequest() throws IOException {
        // Worked numbers: 1600x1200 at 100x100 samples by 8 to 200x150, since 16 would give 75
        // rows. 800x600 at exactly 400x300 samples by 2. 1600x400 samples by 4, since 8 would give
        // height 50. 60x40 is already below the request and is kept whole.
        assertEquals("200x150", decoded(1600, 1200, 100, 100));
        assertEquals("400x300", decoded(800, 600, 400, 300));
        assertEquals("400x100", decoded(1600, 400, 100, 100));
        assertEquals("60x40", decoded(60, 40, 100, 100));
    }
}
