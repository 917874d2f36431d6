/*
 * Robolectric tests for the KYC screen, which takes, previews and uploads four document photos for
 * customer C1001 against the stub API. takePhoto plays the camera app: it writes a JPEG to the
 * FileProvider file the screen asked for, then hands back the result with the lifecycle a real
 * camera would cause. jpeg builds test photos of a given size, optionally with an orientation
 * block. preview, placeholder and loaded read back what each ImageView shows, and uploadSucceeds
 * waits for the success toast. cameraApp resets permissions and registers a camera handler, so it
 * has to run before any TAKE PHOTO click.
 */
package in.melvatec.skynetcableprepaidapp.recharge.kyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.bumptech.glide.request.Request;

import in.melvatec.skynetcableprepaidapp.R;
import in.melvatec.skynetcableprepaidapp.ScreenTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import lcoapi.LcoApiStub;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class KYCActivityTest extends ScreenTest {

    /**
     * STORAGE and CAMERA are the two runtime permissions whose grants cameraApp sets before each
     * TAKE PHOTO.
     */
    private static final String STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final String CAMERA = Manifest.permission.CAMERA;

    /**
     * controller drives the screen's lifecycle, and activity is its current instance; a recreation
     * replaces activity.
     */
    private ActivityController<KYCActivity> controller;
    private KYCActivity activity;

    /** FileProvider keeps its roots statically, and each test gets a new external-files folder. */
    @Before
    public void forgetFileProviderRoots() throws ReflectiveOperationException {
        // sCache is a private static map of FileProvider, so it is reached by reflection and
        // emptied.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** As RechargeActivity's KYC tile opens it: customer_id only. */
    private void openKyc() {
        loggedIn();
        controller = Robolectric.buildActivity(KYCActivity.class, extras("customer_id", "C1001")).setup();
        activity = controller.get();
        // Waits until the latest dialog, the one shown while documents load, is no longer showing.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static void cameraApp(String... granted) {
        // Both permissions are denied first, so each call sets the full grant state rather than
        // adding to the previous one.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE, CAMERA);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        // Registers a handler for ACTION_IMAGE_CAPTURE so the screen finds a camera app to start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** A camera JPEG, with an EXIF orientation tag unless exifOrientation is 0. */
    private static byte[] jpeg(int width, int height, int exifOrientation) {
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        // A blank bitmap is encoded at quality 90; its width and height are all the tests look at.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, plain);
        byte[] bytes = plain.toByteArray();
        if (exifOrientation == 0) return bytes;
        byte[] app1 = {(byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8,
                0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, (byte) exifOrientation, 0, 0, 0, 0, 0, 0};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The block is spliced in after the two-byte JPEG start marker, ahead of the rest of the
        // encoder's output.
        out.write(bytes, 0, 2);
        out.write(app1, 0, app1.length);
        out.write(bytes, 2, bytes.length - 2);
        return out.toByteArray();
    }

    /** Taps TAKE PHOTO; the camera writes the photo where asked while the screen is stopped. */
    private File takePhoto(int button, byte[] photo) throws IOException {
        activity.findViewById(button).performClick();
        // The camera intent is the activity the click started for a result.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("in.melvatec.skynetcableprepaidapp.fileprovider", output.getAuthority());
        // The URI's last segment names a file in the app's external Pictures folder, which the
        // "pictures" root maps to.
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        assertEquals(List.of("pictures", file.getName()), output.getPathSegments());
        // The screen must create the empty file before starting the camera.
        assertTrue(file.getName().startsWith("JPEG_") && file.exists());
        Files.write(file.toPath(), photo);
        // A camera covering the screen pauses and stops it. The result arrives after restart and
        // before resume, as the framework delivers it.
        controller.pause().stop().restart();
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        controller.resume();
        return file;
    }

    private static String size(Bitmap bitmap) {
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    /**
     * Size of the bitmap in the preview, e.g. "150x200"; it fails if the view holds a non-bitmap
     * drawable such as the placeholder.
     */
    private String preview(int view) {
        return size(((BitmapDrawable) ((ImageView) activity.findViewById(view)).getDrawable()).getBitmap());
    }

    /**
     * True while the view still shows the no_image_doc resource.
     */
    private boolean placeholder(int view) {
        return shadowOf(((ImageView) activity.findViewById(view)).getDrawable()).getCreatedFromResId() == R.drawable.no_image_doc;
    }

    /** The URL whose picture Glide has put in the view, or null. */
    private String loaded(int view) {
        Request request = (Request) activity.findViewById(view).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        // Takes the model out of the finished request's text, the part between "[model=" and the
        // next comma, which is the image URL.
        return request != null && request.isComplete() ? request.toString().replaceAll(".*\\[model=([^,]*),.*", "$1") : null;
    }

    private void uploadSucceeds(int button) {
        // The toast count is taken before the click, so an earlier toast cannot end the wait.
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(button).performClick();
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Uploaded successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPhotoTakenAndUploadedComesBackAsTheCustomersPhoto() throws IOException {
        openKyc();
        for (int view : new int[]{R.id.iv_photo, R.id.stb_photo, R.id.photo_photo, R.id.resi_photo}) {
            assertTrue(placeholder(view));
        }
        cameraApp(STORAGE, CAMERA);
        // 800x600 read at a quarter is 200x150, and turning it a quarter gives the expected
        // 150x200.
        byte[] photo = jpeg(800, 600, 6);
        File file = takePhoto(R.id.tv_take_photo, photo);

        assertEquals("decoded at 1/4 and turned a quarter", "150x200", preview(R.id.iv_photo));
        BitmapFactory.Options saved = new BitmapFactory.Options();
        saved.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), saved);
        assertEquals("saved at the decoded size, upright", "150x200", saved.outWidth + "x" + saved.outHeight);
        // The saved file must be smaller than the photo the camera wrote.
        assertTrue(file.length() < photo.length);

        uploadSucceeds(R.id.tv_upload_photo);
        // Pausing and resuming makes the screen load the documents again, so the profile preview
        // now comes from the uploaded image's URL.
        controller.pause().resume();
        waitUntil(() -> loaded(R.id.iv_photo) != null);
        assertTrue(loaded(R.id.iv_photo), loaded(R.id.iv_photo).startsWith(System.getProperty("lcoapi.url") + "images/doc-C1001-profile-"));
    }

    @Test
    public void takePhotoAsksForTheMissingPermissionStorageFirst() {
        openKyc();
        // Pairs by index: with nothing granted, storage is asked for; with only storage, camera;
        // with only camera, storage.
        String[][] granted = {{}, {STORAGE}, {CAMERA}};
        String[] asked = {STORAGE, CAMERA, STORAGE};
        for (int button : new int[]{R.id.tv_take_photo, R.id.stb_take_photo, R.id.photo_take_photo, R.id.residence_take_photo}) {
            for (int i = 0; i < granted.length; i++) {
                cameraApp(granted[i]);
                ShadowToast.reset();
                activity.findViewById(button).performClick();
                assertEquals(List.of(asked[i]), List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
                // The permission request shows up as an activity started for a result, not the
                // camera. Cancelling it must give the denial toast.
                Intent dialog = shadowOf(activity).getNextStartedActivityForResult().intent;
                assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, dialog.getAction());
                shadowOf(activity).receiveResult(dialog, Activity.RESULT_CANCELED, null);
                assertEquals("Oops you just denied the permission", ShadowToast.getTextOfLatestToast());
            }
        }
    }

    @Test
    public void eachDocumentGoesToItsOwnKind() throws IOException {
        openKyc();
        cameraApp(STORAGE, CAMERA);
        // Each row is one document: the TAKE PHOTO button, the UPLOAD button and the preview.
        int[][] kinds = {{R.id.stb_take_photo, R.id.stb_upload_photo, R.id.stb_photo},
                {R.id.photo_take_photo, R.id.photo_upload_photo, R.id.photo_photo},
                {R.id.residence_take_photo, R.id.residence_upload_photo, R.id.resi_photo}};
        for (int[] kind : kinds) {
            takePhoto(kind[0], jpeg(800, 600, 0));
            // With no orientation block, 800x600 read at a quarter stays 200x150.
            assertEquals("200x150", preview(kind[2]));
            uploadSucceeds(kind[1]);
        }

        // A new screen shows the uploads as they come back from the stub.
        openKyc();
        // Pairs with kinds by index: each upload must come back under its own document key in the
        // image URL.
        String[] subDocKeys = {"subscriptionForm", "photoId", "addressProof"};
        for (int i = 0; i < kinds.length; i++) {
            int view = kinds[i][2];
            // view is copied to an effectively final local so the lambda can use it.
            waitUntil(() -> loaded(view) != null);
            assertTrue(loaded(view), loaded(view).contains("/images/doc-C1001-" + subDocKeys[i] + "-"));
        }
        // The profile photo was never uploaded, so it still shows the placeholder.
        assertTrue(placeholder(R.id.iv_photo));
    }

    @Test
    public void anUploadWithoutAPhotoOrANetworkFails() {
        openKyc();
        // With no photo taken, the upload ends in the error toast.
        activity.findViewById(R.id.tv_upload_photo).performClick();
        waitUntil(() -> "An error ocurred please try again later".equals(ShadowToast.getTextOfLatestToast()));

        // With no active network, the offline toast shows at once and no progress dialog is left
        // showing.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.stb_upload_photo).performClick();
        assertEquals("You're offline", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aCancelledPhotoDropsOnlyItsOwnFile() throws IOException {
        openKyc();
        cameraApp(STORAGE, CAMERA);
        File photo = takePhoto(R.id.tv_take_photo, jpeg(800, 600, 0));
        // A second TAKE PHOTO for another document is cancelled. Only the file made for that
        // launch is deleted, and the first photo still uploads.
        activity.findViewById(R.id.stb_take_photo).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        File form = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
        shadowOf(activity).receiveResult(camera, Activity.RESULT_CANCELED, null);

        assertFalse(form.exists());
        assertTrue(photo.exists());
        uploadSucceeds(R.id.tv_upload_photo);
    }

    @Test
    public void aPhotoStillShowsWhenTheScreenWasRebuiltWhileTheCameraWasOpen() throws IOException {
        openKyc();
        cameraApp(STORAGE, CAMERA);
        activity.findViewById(R.id.stb_take_photo).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The camera writes its file while the screen is recreated, before any result comes.
        Files.write(new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment()).toPath(), jpeg(800, 600, 0));
        activity = controller.recreate().get();
        // The result goes straight to the new instance. Its preview can only appear if the
        // recreated screen still knows which file the camera wrote.
        activity.onActivityResult(616, Activity.RESULT_OK, null);
        assertEquals("200x150", preview(R.id.stb_photo));
        uploadSucceeds(R.id.stb_upload_photo);
    }

    @Test
    public void theDocumentsWithoutAReplySayOffline() {
        // Stopped before opening, so the first document load gets no reply.
        LcoApiStub.stop();
        openKyc();
        assertEquals("You're offline", ShadowToast.getTextOfLatestToast());
        assertTrue(placeholder(R.id.iv_photo));
    }
}
