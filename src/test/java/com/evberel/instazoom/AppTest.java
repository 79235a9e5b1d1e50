package com.evberel.instazoom;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.*;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.yanzhenjie.permission.PermissionActivity;
import java.io.File;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.*;
import service.PhotoService;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    static String picture;

    @BeforeClass
    public static void startService() throws Exception {
        picture = new PhotoService(0).url() + "/pic/s150x150/ann.jpg";
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static MyApp app() {
        return (MyApp) RuntimeEnvironment.getApplication();
    }

    static ActivityController<PreviewActivity> start(String url) {
        return Robolectric.buildActivity(PreviewActivity.class, new Intent(app(), PreviewActivity.class)
                .putExtra(MyConstants.bundleProfile, new Profile("ann", url))).setup();
    }

    static Menu menu(PreviewActivity activity) {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    @Test
    public void startRecordsFreeUser() {
        assertFalse(app().isPro() || app().getSharedPreferences("billing", 0).getBoolean("pro", true));
    }

    @Test
    public void showsLargePicture() throws Exception {
        PreviewActivity activity = start(picture).get();
        waitFor(() -> activity.imgHdPhoto.getDrawable() != null);
        assertEquals(720, ((BitmapDrawable) activity.imgHdPhoto.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void savesPicture() throws Exception {
        shadowOf(app()).grantPermissions(STORAGE);
        start(picture).get().btnSave.performClick();
        DownloadManager downloads = app().getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertTrue(shadowOf(shadowOf(downloads).getRequest(0)).getDestination().getPath().contains("/Download/instazoom/"));
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlerType());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "instazoom/16842755.jpeg").length() > 0);
    }

    @Test
    public void saveErrors() {
        shadowOf(app()).grantPermissions(STORAGE);
        start("ftp://localhost/s150x150/ann.jpg").get().btnSave.performClick();
        assertEquals(app().getString(R.string.error), ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText());

        shadowOf(app()).denyPermissions(STORAGE);
        start(picture).get().btnSave.performClick();
        Robolectric.buildActivity(PermissionActivity.class, shadowOf(app()).getNextStartedActivity()).create().get()
                .onRequestPermissionsResult(1, new String[]{STORAGE}, new int[]{-1});
        assertEquals(app().getString(R.string.permission_necessary), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adsOnlyForFreeUsers() {
        assertNotNull(start(picture).get().adView.loadedRequest);
        app().setPro(true);
        assertNull(start(picture).get().adView.loadedRequest);
    }

    @Test
    public void goPro() {
        ActivityController<PreviewActivity> screen = start(picture);
        screen.get().onOptionsItemSelected(menu(screen.get()).findItem(R.id.mnFree));
        screen.get().onProductPurchased(null, null);
        assertTrue(app().getSharedPreferences("billing", 0).getBoolean("pro", false));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(menu(screen.get()).findItem(R.id.mnFree));
        assertNull(screen.get().adView.loadedRequest);
    }
}
