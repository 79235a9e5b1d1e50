/*
 * Shows one profile's picture enlarged and zoomable, saves it to device storage, and offers a pro
 * upgrade that removes ads. onCreate reads the Profile from the launching intent, swaps its
 * picture URL for a larger size, loads it into the PhotoView, and loads an ad for non-pro users.
 * Tapping save asks for storage write permission under request code 200. When it is granted,
 * listener starts two fetches of the same URL: a system DownloadManager download into public
 * Downloads, and a bitmap fetch written as a JPEG that ends with a success dialog. Purchases go
 * through bp, whose result returns via onActivityResult to onProductPurchased, which sets pro and
 * recreates the activity.
 */
package com.evberel.instazoom;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.io.File;
import java.util.Calendar;
import java.util.List;

public class PreviewActivity extends AppCompatActivity implements View.OnClickListener, BillingProcessor.IBillingHandler {
    PhotoView imgHdPhoto;
    BillingProcessor bp;
    ImageButton btnSave;
    Calendar calendar;
    /**
     * Set by setPhoto and read later by listener, so saving always uses the enlarged URL rather
     * than the one in the intent.
     */
    String photoUrl;

    AdView adView;
    AdRequest.Builder adRequest;
    /**
     * Receives the outcome of the permission request started in onClick; both callbacks act only
     * for request code 200, matching that request.
     */
    PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode,List<String> grantList) {
            if(requestCode==200){
                DownloadManager.Request request;
                try {
                     // The DownloadManager.Request constructor throws IllegalArgumentException for
                     // a URI whose scheme is not http or https; then the error dialog is shown and
                     // nothing is enqueued or fetched.
                     request= new DownloadManager.Request(Uri.parse(photoUrl));

                }catch (IllegalArgumentException e){
                    Log.e("hata1",e.toString());
                    new SweetAlertDialog(PreviewActivity.this)
                            .setTitleText(getString(R.string.error))
                            .setContentText(getString(R.string.error_content))
                            .show();
                    return;
                }

                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                        | DownloadManager.Request.NETWORK_MOBILE);
                request.setTitle(getString(R.string.app_name));
                request.setDescription(getString(R.string.downloading_photo));
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                String extension = MimeTypeMap.getFileExtensionFromUrl(photoUrl).toLowerCase();
                calendar = Calendar.getInstance();
                // The name comes from the current time and the URL's extension, so repeated saves
                // get distinct files: a URL ending a.jpg becomes Downloads/instazoom/<millis>.jpg.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "instazoom" + File.separator + calendar.getTimeInMillis() + "." + extension);

                // Lets the media scanner index the finished file so gallery apps can list it.
                request.allowScanningByMediaScanner();

                // get download service and enqueue file
                final DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                // The returned id is what the receiver below compares against, because it may see
                // completion broadcasts for other downloads.
                final long DL_ID = dm.enqueue(request);
                BroadcastReceiver mDLCompleteReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {

                        // check if the broadcast message is for our Enqueued download
                        long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

                        if (DL_ID == referenceId) {
                            // Unregisters on the first matching broadcast, so the receiver acts
                            // once per save; broadcasts for other ids leave it registered.
                            unregisterReceiver(this);
                            DownloadManager.Query query = new DownloadManager.Query();
                            query.setFilterById(DL_ID);
                            Cursor cursor = dm.query(query);
                            // No row for DL_ID means there is nothing to inspect; every exit path
                            // closes the cursor.
                            if (!cursor.moveToFirst()) {
                                Log.e("error2", "cursoremptry");
                                cursor.close();
                                return;
                            }
                            int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                            // Only STATUS_SUCCESSFUL goes on; a failed or any other status is
                            // logged and ends here.
                            if (DownloadManager.STATUS_SUCCESSFUL != cursor.getInt(columnIndex)) {
                                Log.e("error3", "Download failed: no success status");
                                cursor.close();
                                return;
                            }

                            // The local URI is read only after the success check and is just
                            // logged.
                            String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            Log.e("completed", "File download complete. Location: \n" + localUri);
                            cursor.close();

                        }
                    }
                };
                registerReceiver(mDLCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                // Independently of the system download, the same URL is fetched into a Bitmap and
                // written as a JPEG; only this path shows the success dialog.
                BasicImageDownloader downloader = new BasicImageDownloader(new BasicImageDownloader.OnImageLoaderListener() {
                    @Override
                    public void onError(BasicImageDownloader.ImageError error) {

                    }

                    @Override
                    public void onProgressChange(int percent) {
                    }

                    @Override
                    public void onComplete(Bitmap result) {
                        Bitmap.CompressFormat mFormat = Bitmap.CompressFormat.JPEG;
                        // The path is the same on every save, and the extension comes from the
                        // format name: JPEG lowercased gives ".jpeg".
                        File myImageFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "instazoom", "16842755." + mFormat.name().toLowerCase());
                        BasicImageDownloader.writeToDisk(myImageFile, result, new BasicImageDownloader.OnBitmapSaveListener() {
                            @Override
                            public void onBitmapSaved() {
                                // Shown only after writeToDisk reports that the bitmap was
                                // written.
                                new SweetAlertDialog(PreviewActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                        .setTitleText(getString(R.string.success))
                                        .setContentText(getString(R.string.downloaded))
                                        .show();

                            }

                            @Override
                            public void onBitmapSaveError(BasicImageDownloader.ImageError error) {

                            }
                        }, mFormat, false);
                    }
                });
                downloader.download(photoUrl, true);

            }
        }

        @Override
        public void onFailed(int requestCode,List<String> deniedList) {
            // A denial only shows a short toast; tapping save again asks once more.
            if(requestCode==200)
                Toast.makeText(PreviewActivity.this, getString(R.string.permission_necessary), Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        adView=findViewById(R.id.adView);
        // adRequest must exist before showAds builds from it; showAds runs before bp exists and
        // reads only the pro flag.
        adRequest = new AdRequest.Builder();
        showAds();

        // Passing this as the handler routes purchase events to onProductPurchased and the other
        // IBillingHandler methods.
        bp = new BillingProcessor(this,getString(R.string.LICENSE_KEY),getString(R.string.MERCHANT_ID),this);
        // The launching intent must carry a Profile under bundleProfile; getParcelableExtra
        // returns null otherwise, and the next line that uses profile throws.
        Profile profile =getIntent().getParcelableExtra(MyConstants.bundleProfile);
        imgHdPhoto = findViewById(R.id.img_HdPhoto);
        btnSave = findViewById(R.id.btn_Save);
        btnSave.setOnClickListener(this);
        setPhoto(profile.getProfile_pic_url());


    }
    void setPhoto(String url){
        // Swaps the size token to ask for a larger image, e.g. .../s150x150/a.jpg becomes
        // .../s720x720/a.jpg; a URL without the token is used unchanged.
        photoUrl=url.replace("150x150","720x720");
        Log.e("url",photoUrl);
        // Picasso loads asynchronously, so the PhotoView stays empty until the image arrives.
        Picasso.with(PreviewActivity.this).load(photoUrl).into(imgHdPhoto);
        imgHdPhoto.buildDrawingCache();
        imgHdPhoto.setAdjustViewBounds(true);



    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if(!((MyApp)getApplication()).isPro()){
            getMenuInflater().inflate(R.menu.menu_free,menu);

        } else {

            getMenuInflater().inflate(R.menu.menu_pro,menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case R.id.mnFree:{
                // The purchase result comes back through onActivityResult, which hands it to bp so
                // that onProductPurchased can fire.
                bp.purchase(this,getString(R.string.PRO));
                break;
            }
        }
        // Every item, including ids not matched above, is reported as handled.
        return true;
    }
    /**
     * Stores pro through MyApp, then the dialog's button recreates the activity so that
     * onCreateOptionsMenu and showAds read the new flag.
     */
    public void purchased() {
        ((MyApp)getApplication()).setPro(true);
        new AlertDialog.Builder(this).setTitle(R.string.thanks)
                .setMessage(R.string.restart)
                .setIcon(R.mipmap.ic_launcher)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick (DialogInterface dialogInterface,int i){

                        recreate();
                    }
                }).show();
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_Save:
                // Request code 200 ties this request to the checks in listener; nothing is
                // downloaded until WRITE_EXTERNAL_STORAGE is granted.
                AndPermission.with(this)
                        .requestCode(200)
                        .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                        .callback(listener)
                        .start();
                break;
        }
    }

    void showAds(){
        if(!((MyApp)getApplication()).isPro()){
            // Pro users never get an ad loaded; the AdView stays in the layout but stays empty.
            adView.loadAd(adRequest.build());
        }
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // Called by bp once a purchase completes.
        purchased();
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }
    @Override
    public void onBillingError(int errorCode, Throwable error) {

    }

    @Override
    public void onBillingInitialized() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleActivityResult returns true for billing results it consumed; any other result goes
        // to the default handling.
        if (!bp.handleActivityResult(requestCode,resultCode,data)){
            super.onActivityResult(requestCode,resultCode,data);
        }

    }

    @Override
    public void onDestroy() {
        // bp is still null if onCreate did not get as far as creating it; release frees its
        // resources before the activity is torn down.
        if(bp!=null){
            bp.release();
        }
        super.onDestroy();
    }


}
