/*
 * Captures, shrinks and uploads four customer documents with the camera app: a photo, an STB-typed
 * slot that is sent and shown as the subscription form, a photo ID and an address proof. A
 * take-photo tap checks permissions, then dispatchTakePictureIntent creates an empty JPEG through
 * createImageFile, which stores its path in the field for that kind, and records the pending kind
 * in dispatchType. onActivityResult reads that path, shows an upright thumbnail and overwrites the
 * file with a reduced JPEG, which an upload tap later posts through UploadTask. onResume runs
 * KYCTask to fetch stored document URLs, and SetData loads them into the same four image views.
 * The pending kind and all paths go into the saved instance state so a camera result can still be
 * matched after the activity is rebuilt.
 */
package in.melvatec.skynetcableprepaidapp.recharge.kyc;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;

import in.melvatec.skynetcableprepaidapp.R;
import in.melvatec.skynetcableprepaidapp.api.APIUrl;
import in.melvatec.skynetcableprepaidapp.app.App;
import in.melvatec.skynetcableprepaidapp.app.AppSettings;
import in.melvatec.skynetcableprepaidapp.network.NetworkConnection;
import in.melvatec.skynetcableprepaidapp.utility.BitmapDecoder;
import in.melvatec.skynetcableprepaidapp.utility.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one capture path and one EXIF orientation per document kind, but only one dispatchType, so
 * only the most recently started camera request can be matched to its file.
 */
public class KYCActivity extends AppCompatActivity implements View.OnClickListener {

    private String photoid;
    private String residence_proof;

    private static final int REQUEST_TAKE_PHOTO = 616;
    /**
     * The same key travels from onClick through createImageFile, onActivityResult and UploadTask's
     * switch, so a new document kind needs a case in each of them.
     */
    private static final String DISPATCH_TYPE_PHOTO = "DISPATCH_TYPE_PHOTO";
    private static final String DISPATCH_TYPE_STB = "DISPATCH_TYPE_STB";
    private static final String DISPATCH_TYPE_PHOTO_ID = "DISPATCH_TYPE_PHOTO_ID";
    private static final String DISPATCH_TYPE_RESIDENCE = "DISPATCH_TYPE_RESIDENCE";

    private String customerId;

    private NetworkConnection connection;
    private App app;

    private ImageView ivPhoto, ivStb, ivPhotoId, ivResidence;
    private TextView tvPhoto, tvUploadPhoto, tvStb, tvUploadStb, tvPhotoId, tvUploadPhotoId,tvResidence,tvUploadResidence;
    private ImageLoader imageLoader;

    private String profile_pic;
    private String stb;
    private String customerdoc;


    /**
     * Absolute path of the last file made for each kind. createImageFile sets it before the camera
     * starts, and both the thumbnail step and UploadTask read whatever file sits at this path.
     */
    private String mCapturedPhotoPath = "";
    private String mCapturedSTBPath = "";
    private String mCapturedPhotoIDPath = "";
    private String mCapturedResidencePath="";


    /**
     * Set only after the capture file exists. onActivityResult switches on it, and switching on a
     * null String throws NullPointerException, so it must hold a kind before any camera result
     * arrives.
     */
    private String dispatchType;

    /**
     * EXIF orientation codes read from each capture. They stay 0 when the file cannot be read, and
     * rotateBitmap treats 0 as no rotation.
     */
    private int orientationPhoto = 0;
    private int orientationStb = 0;
    private int orientationPhotoId = 0;
    private int orientationResidence=0;
    private  String imageFilePath;
    /**
     * Reply of the document lookup, shared between KYCTask's background and UI steps. Each lookup
     * overwrites it, and it becomes null when SendHttpPost returns null.
     */
    private JSONObject response = new JSONObject();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kyc_screen_layout);
        app = (App) getApplication();

        // A new AppSettings is attached to the application each time this screen is created.
        // KYCTask later reads _lcoid, __uAgentId and __uDbn from it.
        app.setAppSettings(new AppSettings(this));
        connection = new NetworkConnection(this);

        // The caller must put customer_id in the extras. getExtras() returns null when there are
        // none, and this line then throws.
        customerId = getIntent().getExtras().getString("customer_id");
        // A capture still open in the camera app when this screen was rebuilt.
        if (savedInstanceState != null) {
            // These keys must match the ones written in onSaveInstanceState.
            dispatchType = savedInstanceState.getString("dispatchType");
            mCapturedPhotoPath = savedInstanceState.getString("mCapturedPhotoPath");
            mCapturedSTBPath = savedInstanceState.getString("mCapturedSTBPath");
            mCapturedPhotoIDPath = savedInstanceState.getString("mCapturedPhotoIDPath");
            mCapturedResidencePath = savedInstanceState.getString("mCapturedResidencePath");
        }

        // Used only by SetData to load server images into the four views.
        imageLoader = new ImageLoader(this);
        ivPhoto = findViewById(R.id.iv_photo);
        ivStb = findViewById(R.id.stb_photo);
        ivPhotoId = findViewById(R.id.photo_photo);
        ivResidence=findViewById(R.id.resi_photo);


        ImageView ivPhoto1 = findViewById(R.id.iv_photo1);
        Glide.with(this)
                .load("/storage/emulated/0/Android/data/in.melvatec.skynetcableprepaidapp/files/Pictures/JPEG_20190914_221100_1027394801.jpg")
                .into(ivPhoto1);



        // Every take-photo label and every upload label routes to onClick, which tells them apart
        // by view id.
        tvPhoto = findViewById(R.id.tv_take_photo);
        tvPhoto.setOnClickListener(this);

        tvStb = findViewById(R.id.stb_take_photo);
        tvStb.setOnClickListener(this);

        tvPhotoId = findViewById(R.id.photo_take_photo);
        tvPhotoId.setOnClickListener(this);
        tvResidence=findViewById(R.id.residence_take_photo);
        tvResidence.setOnClickListener(this);

        tvUploadPhoto = findViewById(R.id.tv_upload_photo);
        tvUploadPhoto.setOnClickListener(this);

        tvUploadStb = findViewById(R.id.stb_upload_photo);
        tvUploadStb.setOnClickListener(this);

        tvUploadPhotoId = findViewById(R.id.photo_upload_photo);
        tvUploadPhotoId.setOnClickListener(this);
        tvUploadResidence=findViewById(R.id.residence_upload_photo);
        tvUploadResidence.setOnClickListener(this);





    }



    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that a camera result delivered to a recreated activity still knows which kind
        // and which file it belongs to.
        outState.putString("dispatchType", dispatchType);
        outState.putString("mCapturedPhotoPath", mCapturedPhotoPath);
        outState.putString("mCapturedSTBPath", mCapturedSTBPath);
        outState.putString("mCapturedPhotoIDPath", mCapturedPhotoIDPath);
        outState.putString("mCapturedResidencePath", mCapturedResidencePath);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_take_photo:

                // A capture needs both the camera and the read-storage grant. When neither is
                // granted, storage is asked for first; the next tap then finds storage allowed and
                // camera missing, and asks for camera.
                if (isCameraAllowed() && isReadStorageAllowed()) {

                    dispatchTakePictureIntent(DISPATCH_TYPE_PHOTO);

                } else if (isCameraAllowed() && !isReadStorageAllowed()) {
                    requestStoragePermission();
                } else if (isReadStorageAllowed() && !isCameraAllowed()) {
                    requestCameraPermission();
                } else {
                    requestStoragePermission();
                }
                break;
            case R.id.stb_take_photo:

                // Same permission ladder as the photo case, for the STB kind.
                if (isCameraAllowed() && isReadStorageAllowed()) {

                    dispatchTakePictureIntent(DISPATCH_TYPE_STB);

                } else if (isCameraAllowed() && !isReadStorageAllowed()) {
                    requestStoragePermission();
                } else if (isReadStorageAllowed() && !isCameraAllowed()) {
                    requestCameraPermission();
                } else {
                    requestStoragePermission();
                }
                break;
            case R.id.photo_take_photo:

                // Same permission ladder, for the photo ID kind.
                if (isCameraAllowed() && isReadStorageAllowed()) {

                    dispatchTakePictureIntent(DISPATCH_TYPE_PHOTO_ID);

                } else if (isCameraAllowed() && !isReadStorageAllowed()) {
                    requestStoragePermission();
                } else if (isReadStorageAllowed() && !isCameraAllowed()) {
                    requestCameraPermission();
                } else {
                    requestStoragePermission();
                }
                break;
            case R.id.residence_take_photo:

                // Same permission ladder, for the residence kind.
                if (isCameraAllowed() && isReadStorageAllowed()) {

                    dispatchTakePictureIntent(DISPATCH_TYPE_RESIDENCE);

                } else if (isCameraAllowed() && !isReadStorageAllowed()) {
                    requestStoragePermission();
                } else if (isReadStorageAllowed() && !isCameraAllowed()) {
                    requestCameraPermission();
                } else {
                    requestStoragePermission();
                }
                break;
            case R.id.tv_upload_photo:

                // Runs only when the network reports connected. It sends whatever file is at the
                // stored path for this kind, so a capture should have completed first.
                if (prepareExecuteAsync()) {
                    new UploadTask().execute(DISPATCH_TYPE_PHOTO);
                }
                break;
            case R.id.stb_upload_photo:

                if(prepareExecuteAsync()
                        && prepareExecuteAsync()){

                    // Posted as subscriptionForm with customerDoc 2.
                    new UploadTask().execute(DISPATCH_TYPE_STB);
                }

                break;
            case R.id.photo_upload_photo:

                if (prepareExecuteAsync()) {

                    new UploadTask().execute(DISPATCH_TYPE_PHOTO_ID);
                }

                break;
            case R.id.residence_upload_photo:

                if (prepareExecuteAsync()) {

                    new UploadTask().execute(DISPATCH_TYPE_RESIDENCE);
                }

                break;

        }
    }

    /**
     * Shared by the camera and the storage requests. onRequestPermissionsResult checks only this
     * code and the first grant result.
     */
    private int PERMISSION_REQUEST_CODE = 23;

    /**
     * Checked against the application context; the answer changes only after a request is answered
     * or settings are changed.
     */
    private boolean isCameraAllowed() {
        return ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true below API 23, or when context or permissions is null, because the loop is then
     * skipped. Otherwise it returns false at the first permission not granted; for example, on API
     * 23 with CAMERA granted and READ_EXTERNAL_STORAGE denied, it gives false.
     */
    public static boolean hasPermissions(Context context,
                                         String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean isReadStorageAllowed() {
        //Getting the permission status
        int result = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE);

        //If permission is granted returning true
        return result == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * Asks only for READ_EXTERNAL_STORAGE under the shared request code, and the system's answer
     * arrives in onRequestPermissionsResult.
     */
    private void requestStoragePermission() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            //If the user has denied the permission previously your code will come to this block

        }

        //And finally ask for the permission

        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                PERMISSION_REQUEST_CODE);
    }

    /**
     * Asks only for CAMERA under the same shared code, so its answer shows the same toasts as the
     * storage request.
     */
    private void requestCameraPermission() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.CAMERA)) {
            //If the user has denied the permission previously your code will come to this block

        }

        //And finally ask for the permission

        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
    }

    /**
     * Starts the camera app so it writes straight into a new file: the file is made first, its
     * content Uri is passed as EXTRA_OUTPUT, and only then is dispatchType set. If no camera app
     * resolves or the file cannot be made, nothing starts and dispatchType keeps its old value.
     */
    private void dispatchTakePictureIntent(String type) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile(type);
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                dispatchType = type;
                // The authority must match a FileProvider declared for this app, and the file's
                // folder must be covered by its paths; otherwise getUriForFile throws
                // IllegalArgumentException.
                Uri photoURI = FileProvider.getUriForFile(getApplicationContext(),
                        "in.melvatec.skynetcableprepaidapp.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }

    /**
     * Creates an empty, uniquely named JPEG whose name is JPEG_, a yyyyMMdd_HHmmss stamp, an
     * underscore, a number that createTempFile adds, then .jpg. Its path is stored in the field
     * for the given kind; an unknown kind leaves every path unchanged but still returns the file.
     */
    private File createImageFile(String dispatchType) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // getExternalFilesDir can return null when shared storage is unavailable, and
        // createTempFile then falls back to the default temporary directory.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the file path for the document type being captured
        switch (dispatchType) {
            case DISPATCH_TYPE_PHOTO:
                mCapturedPhotoPath = image.getAbsolutePath();
                break;

            case DISPATCH_TYPE_STB:
                mCapturedSTBPath = image.getAbsolutePath();
                break;

            case DISPATCH_TYPE_PHOTO_ID:
                mCapturedPhotoIDPath = image.getAbsolutePath();
                break;
            case DISPATCH_TYPE_RESIDENCE:
                mCapturedResidencePath=image.getAbsolutePath();
                break;

        }

        return image;
    }


    /**
     * Only reports the outcome with a toast. It does not restart the capture, so the user has to
     * tap the take-photo label again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //Checking the request code of our request
        if (requestCode == PERMISSION_REQUEST_CODE) {

            //If permission is granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                //Displaying a toast
                Toast.makeText(getApplicationContext(), "Permission granted now you can read the storage", Toast.LENGTH_LONG).show();
            } else {
                //Displaying another toast if permission is not granted
                Toast.makeText(getApplicationContext(), "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The image is read from the stored path rather than from the returned Intent, because the
        // camera wrote it to the EXTRA_OUTPUT file.
        if (resultCode == RESULT_OK) {

            Log.d("mCapturedPhotoPath","mCapturedPhotoPath"+mCapturedPhotoPath);
            switch (dispatchType) {

                case DISPATCH_TYPE_PHOTO:
                    // Both decodes pass BitmapDecoder a 100x100 request. The rotation turns EXIF
                    // ORIENTATION_ROTATE_90 into a 90-degree turn of the pixels.
                    int bitmapWidth = 100;
                    int bitmapHeight = 100;
                    // Orientation must be read before the file is overwritten, because
                    // Bitmap.compress writes pixels only. That is why the upright turn is baked
                    // into the saved image.
                    orientationPhoto = findOrientation(new File(mCapturedPhotoPath));
                    ivPhoto.setImageBitmap(rotateBitmap(BitmapDecoder.decodeSampledBitmapFromFile(mCapturedPhotoPath, bitmapWidth, bitmapHeight), orientationPhoto));

                    // Integer division gives whole kilobytes; for example, 2600000 bytes logs as
                    // 2539.
                    Log.e("Captured Size:", "" + (new File(mCapturedPhotoPath).length() / 1024));
                    // The camera's full-size file is overwritten in place with a re-decode at the
                    // 100x100 request, turned upright and saved as JPEG quality 50, so the upload
                    // sends this reduced copy rather than the camera original.
                    saveCompressedBitmap(rotateBitmap(BitmapDecoder.decodeSampledBitmapFromFile(mCapturedPhotoPath, bitmapWidth, bitmapHeight), orientationPhoto), mCapturedPhotoPath);
                    File compressedPhoto = new File(mCapturedPhotoPath);
                    Log.e("Compressed Size:", "" + (compressedPhoto.length() / 1024));

                    break;

                case DISPATCH_TYPE_STB:
                    bitmapWidth = 100;
                    bitmapHeight = 100;
                    // Same decode, rotate and overwrite steps as the photo case, on the STB path.
                    orientationStb = findOrientation(new File(mCapturedSTBPath));
                    ivStb.setImageBitmap(rotateBitmap(BitmapDecoder.decodeSampledBitmapFromFile(mCapturedSTBPath, bitmapWidth, bitmapHeight), orientationStb));

                    Log.e("Captured Size:", "" + (new File(mCapturedSTBPath).length() / 1024));
                    saveCompressedBitmap(rotateBitmap(BitmapDecoder.decodeSampledBitmapFromFile(mCapturedSTBPath, bitmapWidth, bitmapHeight), orientationStb), mCapturedSTBPath);
                    File compressedStb = new File(mCapturedSTBPath);
                    Log.e("Compressed Size:", "" + (compressedStb.length() / 1024));

                    break;

                case DISPATCH_TYPE_PHOTO_ID:
                    bitmapWidth = 100;
                    bitmapHeight = 100;
                    // Same steps, on the photo ID path.
                    orientationPhotoId = findOrientation(new File(mCapturedPhotoIDPath));
                    ivPhotoId.setImageBitmap(rotateBitmap(BitmapDecoder.decodeSampledBitmapFromFile(mCapturedPhotoIDPath, bitmapWidth, bitmapHeight), orientationPhotoId));

                    Log.e("Captured Size:", "" + (new File(mCapturedPhotoIDPath).length() / 1024));
                    saveCompressedBitmap(rotateBitmap(BitmapDecoder.decodeSampledBitmapFromFile(mCapturedPhotoIDPath, bitmapWidth, bitmapHeight), orientationPhotoId), mCapturedPhotoIDPath);
                    File compressedPhotoId = new File(mCapturedPhotoIDPath);
                    Log.e("Compressed Size:", "" + (compressedPhotoId.length() / 1024));

                    break;
                case DISPATCH_TYPE_RESIDENCE:
                    bitmapWidth = 100;
                    bitmapHeight = 100;
                    // Same steps, on the residence path.
                    orientationResidence = findOrientation(new File(mCapturedResidencePath));
                    ivResidence.setImageBitmap(rotateBitmap(BitmapDecoder.decodeSampledBitmapFromFile(mCapturedResidencePath, bitmapWidth, bitmapHeight), orientationResidence));

                    Log.e("Captured Size:", "" + (new File(mCapturedResidencePath).length() / 1024));
                    saveCompressedBitmap(rotateBitmap(BitmapDecoder.decodeSampledBitmapFromFile(mCapturedResidencePath, bitmapWidth, bitmapHeight), orientationResidence), mCapturedResidencePath);
                    File compressedResidence = new File(mCapturedResidencePath);
                    Log.e("Compressed Size:", "" + (compressedResidence.length() / 1024));

                    break;



            }
        } else {
            // delete() returns false instead of throwing when nothing exists at the path, for
            // example while it is still the empty default.
            // The file made for the cancelled capture, not another kind's photo.
            boolean deleted = (new File(DISPATCH_TYPE_STB.equals(dispatchType) ? mCapturedSTBPath
                    : DISPATCH_TYPE_PHOTO_ID.equals(dispatchType) ? mCapturedPhotoIDPath
                    : DISPATCH_TYPE_RESIDENCE.equals(dispatchType) ? mCapturedResidencePath : mCapturedPhotoPath)).delete();

            if (deleted) {
                Log.e("File Operation", "File deleted successfully!");
            } else {
                Log.e("File Operation", "Unable to delete file!");
            }
        }

    }

    /**
     * Writes the bitmap as a JPEG at quality 50 over the file at filePath, replacing its contents.
     * Any exception, including one from a null bitmap, is only logged, and the same File is
     * returned either way.
     */
    private File saveCompressedBitmap(Bitmap bitmap, String filePath)
    {
        File file = new File(filePath);
        OutputStream os;
        try {
            os = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, os);
            os.flush();
            os.close();
        }
        catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Error writing bitmap", e);
        }

        return file;
    }

    /**
     * Returns the EXIF orientation code, or ORIENTATION_NORMAL when the tag is absent. When the
     * file cannot be opened it shows a toast and returns 0.
     */
    private int findOrientation(File file) {
        ExifInterface exif = null;
        int orientation = 0;
        try {
            exif = new ExifInterface(file.getAbsolutePath());
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Log.e("Orientation", "" + orientation);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "File does not exists..!", Toast.LENGTH_SHORT).show();
        }

        return orientation;
    }

    /**
     * Maps the three EXIF rotation codes to 90, 180 and 270 degrees. Any other code, including the
     * mirrored ones, returns the bitmap unchanged, and a null bitmap falls through to default and
     * comes back as null.
     */
    private Bitmap rotateBitmap(Bitmap bitmap, int orientation) {

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                if (bitmap != null) {
                    return this.rotateByAngle(bitmap, 90);
                }
            case ExifInterface.ORIENTATION_ROTATE_180:
                if (bitmap != null) {
                    return this.rotateByAngle(bitmap, 180);
                }
            case ExifInterface.ORIENTATION_ROTATE_270:
                if (bitmap != null) {
                    return this.rotateByAngle(bitmap, 270);
                }
            default:
                return bitmap;
        }

    }

    /**
     * Builds a rotated, filtered copy; for example, a 4000x3000 source turned 90 degrees becomes
     * 3000x4000. On OutOfMemoryError it shows a toast and returns the unrotated source.
     */
    private Bitmap rotateByAngle(Bitmap source, float angle) {

        try {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            source = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "The resolution of the image is too high. Please try with smaller image..!", Toast.LENGTH_SHORT).show();
        }

        return source;
    }


    /**
     * Runs the document lookup every time the screen comes to the foreground. Because
     * onActivityResult is delivered before onResume, a freshly shown thumbnail is replaced once
     * this lookup's SetData runs.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (prepareExecuteAsync()) {
            new KYCTask().execute(app.getAppSettings().__uAgentId, app.getAppSettings().__uDbn);
        }


    }

    /**
     * Fetches the customer's stored document URLs by posting lcoId and customer_id as JSON to the
     * Document endpoint. The reply goes into the activity's response field, and onPostExecute goes
     * by whether a reply exists, not by the key check.
     */
    private class KYCTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Built when the task is constructed, which happens on the UI thread in onResume.
         */
        private ProgressDialog mDialog = new ProgressDialog(KYCActivity.this);
        private String error_msg = "Server error!";
        private String Validity, Startdate, Enddate, Packid, Pay, Cgst, Igst, Sgst, Serviceid, Canid, Vcid, Stbid;

        @Override
        protected void onPreExecute() {
            mDialog.setMessage("Please wait...");
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.setIndeterminate(true);
            mDialog.setCancelable(false);
            mDialog.show();


        }

        @Override
        protected Boolean doInBackground(String... params) {


            try {

                JSONObject finalObject = new JSONObject();

                Log.d("LCO_IDREC",
                        app.getAppSettings()._lcoid);
                finalObject.put("lcoId",
                        app.getAppSettings()._lcoid);
                finalObject.put("customer_id", customerId);

                Log.e("Send:", finalObject.toString());

                // Written on the background thread and read in onPostExecute, which AsyncTask runs
                // after doInBackground returns, so the UI step sees this value.
                response = in.melvatec.skynetcableprepaidapp.network.HttpClient.SendHttpPost(APIUrl.Document.getURL(), finalObject);
                if (response != null) {
                    // A reply without an integer key throws JSONException, which is caught below
                    // and gives false.
                    return (response.getInt("key") == 1);
                }
                return false;
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
                mDialog.dismiss();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            mDialog.dismiss();
            // No reply at all leaves the pictures as they are.
            if (response == null)
                Toast.makeText(KYCActivity.this, "You're offline", Toast.LENGTH_SHORT).show();
            else
                SetData(response);

        }


    }


    /**
     * Reads the subDoc URLs in the order profile, subscriptionForm, photoId, addressProof and
     * hands each to ImageLoader with a placeholder. A missing key throws at that point; for
     * example, without photoId the first two views load while photo ID and address proof keep
     * their previous images.
     */
    public void SetData(JSONObject obj) {


        try {


            String photoUrl = obj.getJSONObject("subDoc").getString("profile");
            imageLoader.DisplayImage(photoUrl, R.drawable.no_image_doc, ivPhoto);

            String subscriptionFormUrl = obj.getJSONObject("subDoc").getString("subscriptionForm");
            imageLoader.DisplayImage(subscriptionFormUrl, R.drawable.no_image_doc, ivStb);


            String photoIdUrl = obj.getJSONObject("subDoc").getString("photoId");
            imageLoader.DisplayImage(photoIdUrl, R.drawable.no_image_doc, ivPhotoId);

            String addressProofUrl = obj.getJSONObject("subDoc").getString("addressProof");
            imageLoader.DisplayImage(addressProofUrl, R.drawable.no_image_doc, ivResidence);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true only when the network is connected. A network that is still connecting and no
     * network each show a different toast and return false.
     */
    private boolean prepareExecuteAsync() {
        if (connection.isNetworkConnected()) {
            return true;
        } else if (connection.isNetworkConnectingOrConnected()) {
            Toast.makeText(this, "Connection temporarily unavailable", Toast.LENGTH_SHORT)
                    .show();
        } else {
            Toast.makeText(this, "You're offline", Toast.LENGTH_SHORT)
                    .show();
        }
        return false;
    }

    /**
     * Posts one captured file as multipart with customer_id and a customerDoc code: 1 for the
     * photo, 2 for the subscription form, 3 for the photo ID and 4 for the address proof. The last
     * two also send a fixed type field of 1.
     */
    private class UploadTask extends AsyncTask<String, Void, Boolean> {
        private final String TAG = "UploadTask";
        private ProgressDialog mDialog;
        private JSONObject responseObj;


        byte bytes[] = "binary code".getBytes();


        @Override
        protected void onPreExecute() {
            // Created here rather than in a field initializer, so it is built on the UI thread
            // right before it is shown.
            mDialog = new ProgressDialog(KYCActivity.this);
            mDialog.setMessage("Please wait...");
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.setIndeterminate(true);
            mDialog.setCancelable(false);
            mDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            HttpClient httpClient = null;
            HttpPost httpPost;

            try {
                httpClient = new DefaultHttpClient();
                httpPost = new HttpPost(APIUrl.UPLOAD_IMAGE.getURL());

                MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
                entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);


                entityBuilder.addTextBody("customer_id", customerId);
                Log.e("customeridmain", "customermain" + customerId);

                // An unknown kind adds no document part, so only customer_id is posted.
                switch (params[0]) {
                    case DISPATCH_TYPE_PHOTO:
                        entityBuilder.addTextBody("customerDoc", "1");
                        File photo = new File(mCapturedPhotoPath);
                        // FileBody reads the file when the entity is written, so it sends the
                        // reduced copy that onActivityResult saved, not the camera original.
                        entityBuilder.addPart("customerPhoto", new FileBody(photo));

                        break;

                    case DISPATCH_TYPE_STB:
                        entityBuilder.addTextBody("customerDoc", "2");
                        File stbImage = new File(mCapturedSTBPath);
                        entityBuilder.addPart("subscriptionForm", new FileBody(stbImage));

                        break;
                    case DISPATCH_TYPE_PHOTO_ID:
                        entityBuilder.addTextBody("customerDoc", "3");
                        entityBuilder.addTextBody("photoidType", "1");
                        File photoIdImage = new File(mCapturedPhotoIDPath);
                        entityBuilder.addPart("photoId", new FileBody(photoIdImage));
                        break;

                    case DISPATCH_TYPE_RESIDENCE:
                        entityBuilder.addTextBody("customerDoc", "4");
                        entityBuilder.addTextBody("addressType", "1");
                        File residenceImage = new File(mCapturedResidencePath);
                        entityBuilder.addPart("addressProof", new FileBody(residenceImage));
                        break;
                }

                // The entity is built twice: once written to memory to log its full text,
                // including the file bytes, and once more for the request. Each write reads the
                // file again.
                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                entityBuilder.build().writeTo(bs);
                Log.e("send:", bs.toString());
                httpPost.setEntity(entityBuilder.build());

                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity responseEntity = httpResponse.getEntity();
                String responseStr = EntityUtils.toString(responseEntity);
                Log.e("Response", responseStr);
                // The reply must be a JSON object with an integer key; 1 counts as success and any
                // other value as failure.
                responseObj = new JSONObject(responseStr);
                Log.e("Status", String.valueOf(responseObj.getInt("key")));
                return responseObj.getInt("key") == 1;
            } catch (JSONException e) {
                e.printStackTrace();
                mDialog.dismiss();
            } catch (NullPointerException e) {
                e.printStackTrace();
                return false;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                // Each upload has its own client, so its connections go with it.
                if (httpClient != null) httpClient.getConnectionManager().shutdown();
            }
            // Reached only from the JSONException catch, since that is the only catch that does
            // not return.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The result is never null here, because every path in doInBackground returns a
            // boolean.
            mDialog.dismiss();
            if (result) {
                Toast.makeText(KYCActivity.this, "Uploaded successfully", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(KYCActivity.this, "An error ocurred please try again later", Toast.LENGTH_SHORT).show();
            }
        }
    }


}
