/*
 * Robolectric tests that drive the activities against a local PhotoService started once for the
 * class. Each test opens an activity and clicks views. waitFor then sleeps and pumps the main
 * looper until work posted from background threads has shown its result. The tests cover the free
 * state with ads, showing and saving a picture, save failures, buying pro, and searching profiles.
 */
package com.evberel.instazoom;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.yanzhenjie.permission.PermissionActivity;
import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    static String service;
    MyApp app = (MyApp) RuntimeEnvironment.getApplication();
    String picture = service + "/pic/s150x150/ann.jpg";

    @BeforeClass
    public static void startService() throws Exception {
        // Port 0 lets the system pick a free port; url() reads back the one chosen.
        service = new service.PhotoService(0).url();
    }

    /**
     * Gives up after 400 rounds of sleeping 25 ms and advancing the main looper 25 ms, about 10
     * seconds; idling the looper runs the Handler posts made by worker threads.
     */
    static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue(i < 400);
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * setup() drives the activity through create, start and resume.
     */
    ActivityController<PreviewActivity> open(String picture) {
        return Robolectric.buildActivity(PreviewActivity.class, new Intent(app, PreviewActivity.class)
                .putExtra(MyConstants.bundleProfile, new Profile("ann", picture))).setup();
    }

    /**
     * Builds a fresh menu on each call, so the answer reflects the activity's current state.
     */
    static boolean freeMenu(PreviewActivity activity) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu.findItem(R.id.mnFree) != null;
    }

    @Test
    public void startsFreeWithAds() {
        // The default of true means this passes only if a false "pro" value was actually stored.
        assertFalse(app.isPro() || app.getSharedPreferences("billing", 0).getBoolean("pro", true));
        // The AdView stub keeps the last request it was given, so non-null means an ad load was
        // asked for.
        assertNotNull(open(picture).get().adView.loadedRequest);
    }

    @Test
    public void showsAndSavesPicture() throws Exception {
        PreviewActivity activity = open(picture + "?x=1").get();
        waitFor(() -> activity.imgHdPhoto.getDrawable() != null);
        // The service replies with the size named in the path, so a width of 720 shows the
        // activity asked for a different size than the s150x150 in the URL.
        assertEquals(720, ((BitmapDrawable) activity.imgHdPhoto.getDrawable()).getBitmap().getWidth());

        shadowOf(app).grantPermissions(STORAGE);
        activity.btnSave.performClick();
        DownloadManager.Request download = shadowOf(app.getSystemService(DownloadManager.class)).getRequest(0);
        // The save must go through DownloadManager to Download/instazoom with a numeric file name.
        assertTrue(shadowOf(download).getDestination().getPath().matches(".*/Download/instazoom/\\d+\\.jpg"));
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlerType());
        // A non-empty file must also have been written under the instazoom folder of external
        // storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "instazoom/16842755.jpeg").length() > 0);
    }

    @Test
    public void saveErrors() {
        shadowOf(app).grantPermissions(STORAGE);
        // No waitFor: the error dialog for this URL is expected to be showing as soon as the click
        // returns.
        open("ftp://localhost/s150x150/ann.jpg").get().btnSave.performClick();
        assertEquals("Error", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText());

        shadowOf(app).denyPermissions(STORAGE);
        open(picture).get().btnSave.performClick();
        // With the permission denied, the permission library starts its PermissionActivity; the
        // test builds it from that intent and answers -1, which is PERMISSION_DENIED.
        Robolectric.buildActivity(PermissionActivity.class, shadowOf(app).getNextStartedActivity()).create().get()
                .onRequestPermissionsResult(1, new String[]{STORAGE}, new int[]{-1});
        assertEquals(app.getString(R.string.permission_necessary), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void goPro() {
        ActivityController<PreviewActivity> screen = open(picture);
        assertTrue(freeMenu(screen.get()));
        screen.get().onProductPurchased(null, null);
        assertTrue(app.getSharedPreferences("billing", 0).getBoolean("pro", false));
        // button1 is the dialog's positive button; pressing it and idling the looper applies the
        // pro state.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(freeMenu(screen.get()) || screen.get().adView.loadedRequest != null);
    }

    @Test
    public void findsProfiles() throws Exception {
        // serviceUrl is a mutable static, so searches from here on go to the local service.
        MyConstants.serviceUrl = service;
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.btn_Search).performClick();
        assertEquals(app.getString(R.string.name_necessary), ShadowToast.getTextOfLatestToast());
        // Volley's getSequenceNumber increments and returns, so 1 proves the blank search queued
        // no request.
        assertEquals(1, activity.queue.getSequenceNumber());

        activity.edtName.setText("AN");
        activity.search();
        // The service lowercases the query, so "AN" matches names case-insensitively; two rows are
        // expected.
        waitFor(() -> activity.rvProfiles.getChildCount() == 2);
        activity.rvProfiles.getChildAt(1).performClick();
        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals("anna", ((Profile) preview.getParcelableExtra(MyConstants.bundleProfile)).getUsername());

        // Port 1 on localhost is expected to refuse the connection, driving the error-toast path.
        MyConstants.serviceUrl = "http://localhost:1";
        activity.search();
        waitFor(() -> app.getString(R.string.search_failed).equals(ShadowToast.getTextOfLatestToast()));
    }
}
