/*
 * Runs every test once for each gallery screen listed in screens(), where each pair gives the
 * screen's class prefix and the asset folder of its photos. launch starts that gallery's _Content
 * activity with the launcher intent through Robolectric's setup. The helpers find live pages by
 * matching their title text, read resources named after the gallery prefix, and compare shared or
 * saved files byte for byte with the asset. The tests cover the opening page, captions, share and
 * wallpaper through the options and context menus, the write permission flow, Up and Back, and the
 * ad banner. freshProcessState clears toast and FileProvider state that would otherwise carry over
 * between tests.
 */
package com.dorvivel.Modern.Tv.Stand;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Each gallery screen as the launcher starts it, through its own code.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class GalleryScreensTest {
    /**
     * The permission the wallpaper path asks for; tests that need it grant it through the
     * application shadow before launching.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        // Each row is passed to the constructor as gallery prefix and asset folder, and the name
        // pattern {0} labels each run by its prefix.
        return Arrays.asList(new Object[][] {
                {"Gallery114741", "gallery_0"}, {"Gallery114742", "gallery_1"}, {"Gallery114744", "gallery_3"},
                {"Gallery114745", "gallery_4"}, {"Gallery114746", "gallery_5"}, {"Gallery114747", "gallery_6"},
                {"Gallery114748", "gallery_7"}});
    }

    /** Makes the direct set fail, as a device that refuses the stream does. */
    @Implements(WallpaperManager.class)
    public static class FailingWallpaperManager extends ShadowWallpaperManager {
        /**
         * Only the stream variant is overridden, so the failure test depends on the screen's
         * direct set going through setStream.
         */
        @Implementation
        protected void setStream(InputStream data) throws IOException {
            throw new IOException("refused");
        }
    }

    private final String gallery;
    private final String folder;
    /**
     * Robolectric's application, which is fresh for each test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced by every launch call; tests that launch twice destroy the first screen before the
     * second launch.
     */
    private ActivityController<? extends AndromoActivity> controller;
    private AndromoActivity activity;

    public GalleryScreensTest(String gallery, String folder) {
        this.gallery = gallery;
        this.folder = folder;
    }

    @Before
    public void freshProcessState() {
        // Without the reset, toasts from earlier tests would count, and the checks that expect
        // exactly one toast would fail.
        ShadowToast.reset();
        // FileProvider keeps each authority's roots for the life of the process; every test has
        // its own files folder.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @Test
    public void opensWithTitlePhotosCaptionsAndBanner() {
        launch(null);
        assertEquals(app.getString(id("string", "_activity_title")), toolbar().getTitle().toString());
        // Each gallery has two photos, so the adapter count is 2 and the title and caption arrays
        // are read at indexes 0 and 1.
        assertEquals(2, pager().getAdapter().getCount());
        assertEquals(0, pager().getCurrentItem());
        // The photos must be decoded before their drawables and bitmap configs are read below.
        settle();
        for (int p = 0; p < 2; p++) {
            assertEquals(array("_photo_titles")[p], ((TextView) page(p).findViewById(R.id.title)).getText().toString());
            assertEquals(array("_photo_captions")[p], caption(p).getText().toString());
            assertEquals(View.VISIBLE, caption(p).getVisibility());
            // GlideConfiguration's format: without it Glide decodes the opaque JPEGs as RGB_565.
            assertEquals(Bitmap.Config.ARGB_8888, ((GlideBitmapDrawable) photo(p).getDrawable()).getBitmap().getConfig());
        }
        ViewGroup ads = activity.findViewById(R.id.contentAdLayout);
        // Exactly one child, and it must be an AdNetworkBanner: the content ad layout holds a
        // single banner after launch.
        assertEquals(1, ads.getChildCount());
        assertTrue(ads.getChildAt(0) instanceof AdNetworkBanner);
    }

    @Test
    public void indexExtraChoosesTheOpeningPage() {
        // Index 1 opens the second page, while -1 must still open the first.
        assertEquals(1, launch(1).pager().getCurrentItem());
        // The first screen is taken down before launch replaces the controller and activity
        // fields.
        controller.pause().stop().destroy();
        assertEquals(0, launch(-1).pager().getCurrentItem());
    }

    @Test
    public void swipingBringsLivePagesCaptionsInStep() {
        launch(null);
        // Captions are switched off for the screen, then page 0 alone is forced visible again, so
        // the swipe must bring every live page back to the screen's hidden state.
        shadowOf(activity).clickMenuItem(R.id.captions);
        fragment(0).setCaptionVisible(true, false);
        pager().beginFakeDrag();
        // A negative drag of 200 px pulls toward the next page; once the looper has run for a
        // second, the pager must rest on item 1.
        pager().fakeDragBy(-200);
        pager().endFakeDrag();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, pager().getCurrentItem());
        assertEquals(View.GONE, caption(0).getVisibility());
        assertEquals(View.GONE, caption(1).getVisibility());
    }

    @Test
    public void captionsItemTogglesEveryLivePageAndAnimatesTheCurrentOne() {
        launch(null);
        // clickMenuItem returns true only when the screen handled the item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.captions));
        assertEquals(View.GONE, caption(0).getVisibility());
        assertEquals(View.GONE, caption(1).getVisibility());
        // Only the current page fades; the neighbouring page changes without animation, so its
        // getAnimation stays null.
        assertNotNull(caption(0).getAnimation());
        assertNull(caption(1).getAnimation());
        shadowOf(activity).clickMenuItem(R.id.captions);
        assertEquals(View.VISIBLE, caption(0).getVisibility());
        assertEquals(View.VISIBLE, caption(1).getVisibility());
    }

    @Test
    public void hiddenCaptionsSurviveRecreation() {
        launch(null);
        shadowOf(activity).clickMenuItem(R.id.captions);
        // recreate saves the instance state, rebuilds the activity and its fragments and restores
        // the state; the new activity must be read from the controller.
        controller.recreate();
        activity = controller.get();
        idle();
        assertEquals(View.GONE, caption(0).getVisibility());
        assertEquals(View.GONE, caption(1).getVisibility());
        // Toggling after recreation must show the captions again, which shows the restored state
        // was hidden and not a fresh default.
        shadowOf(activity).clickMenuItem(R.id.captions);
        assertEquals(View.VISIBLE, caption(1).getVisibility());
    }

    @Test
    public void shareFromOptionsAndContextMenuSendsTheCurrentPhoto() throws IOException {
        launch(null);
        // The options item shares page 0; after moving to page 1, the context menu's second entry,
        // share, must send page 1's photo.
        shadowOf(activity).clickMenuItem(R.id.share);
        assertSharedPhoto(0);

        pager().setCurrentItem(1);
        contextMenu(1).clickOnItem(1);
        assertSharedPhoto(1);
    }

    @Test
    public void aShareWhoseCopyFailsStartsNothing() throws IOException {
        launch(null);
        // A plain file where the files folder should be: the share copy cannot be written.
        File files = activity.getFilesDir();
        // A plain file with the files folder's name makes any write beneath it fail.
        assertTrue(files.delete() && files.createNewFile());
        // Both the options item and the context menu entry are tried, and neither may start an
        // activity.
        shadowOf(activity).clickMenuItem(R.id.share);
        contextMenu(0).clickOnItem(1);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void longPressOnThePhotoOpensTheContextMenu() {
        launch(1);
        org.robolectric.shadows.ShadowAlertDialog menu = contextMenu(1);
        assertEquals(app.getString(R.string.photo_context_menu_title), menu.getTitle().toString());
        // The order matters: wallpaper is item 0 and share is item 1, and the other tests'
        // clickOnItem indexes rely on it.
        assertArrayEquals(new String[] {app.getString(R.string.photo_context_menu_wallpaper), app.getString(R.string.photo_context_menu_share)},
                items(menu));
    }

    @Test
    public void wallpaperWithPermissionCopiesToPicturesAndOffersSetAs() throws IOException {
        // With the write permission already granted, the wallpaper item goes straight to copying
        // and the set-as chooser, with no request.
        shadowOf(app).grantPermissions(WRITE);
        launch(null);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper));
        // Page 0's copy is expected as wallpaper, and page 1's copy from the context menu as
        // wallpaper1.
        assertSetAsChooser("wallpaper", 0);

        pager().setCurrentItem(1);
        contextMenu(1).clickOnItem(0);
        assertSetAsChooser("wallpaper1", 1);
    }

    @Test
    public void withoutAChooserThePhotoIsSetDirectlyAndTheChangeIsConfirmedOnce() {
        shadowOf(app).grantPermissions(WRITE);
        // checkActivities(true) makes startActivity fail for intents nothing resolves, so the
        // chooser cannot start and the screen must fall back to another way.
        shadowOf(app).checkActivities(true);
        launch(null);
        // A wallpaper change the screen did not start must show no toast.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        assertEquals(0, ShadowToast.shownToastCount());

        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // Two change broadcasts after one set must still give a single success toast.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAChooserTheWallpaperPickerOpensWhereThereIsOne() {
        shadowOf(app).grantPermissions(WRITE);
        shadowOf(app).checkActivities(true);
        // Registers an activity for ACTION_SET_WALLPAPER, so the picker becomes resolvable and is
        // preferred over the direct set.
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "system";
        picker.activityInfo.name = "Picker";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
        launch(null);
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());
        // The picker path must not also set the bitmap directly.
        assertNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    @Config(shadows = FailingWallpaperManager.class)
    public void aFailedDirectSetShowsTheFailureToastAndNoSuccess() {
        shadowOf(app).grantPermissions(WRITE);
        shadowOf(app).checkActivities(true);
        launch(null);
        // The direct set throws through FailingWallpaperManager, so the failure toast must appear
        // at once.
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        assertEquals(app.getString(R.string.failed_to_set_wallpaper), ShadowToast.getTextOfLatestToast());
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        // The change broadcast after a failed set adds no success toast: the count stays at the
        // one failure toast.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void withoutPermissionItIsRequestedWithCode2() {
        launch(null);
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {WRITE}, request.requestedPermissions);
        // The screen asks for the write permission with request code 2, which
        // onlyAGrantedResultSetsTheWallpaper answers.
        assertEquals(2, request.requestCode);
        // Robolectric records the permission request as a started REQUEST_PERMISSIONS activity; no
        // chooser or picker may follow it.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rationaleDialogRequestsOnlyFromItsPositiveButton() {
        // With a rationale due, the screen must explain first in a dialog and not request at once.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        launch(null);
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.file_save_permission_request),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button must dismiss the dialog without any permission request.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // A second try shows the dialog again, and only its positive button sends the request with
        // code 2.
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void onlyAGrantedResultSetsTheWallpaper() {
        launch(null);
        // An empty result, as when a request is interrupted, and a denial must both start nothing;
        // only a grant reaches the set-as chooser.
        activity.onRequestPermissionsResult(2, new String[] {WRITE}, new int[0]);
        activity.onRequestPermissionsResult(2, new String[] {WRITE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.onRequestPermissionsResult(2, new String[] {WRITE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void wallpaperItemsAreHiddenWhereTheDeviceCannotSetOne() {
        ShadowWallpaperManager wallpaper = shadowOf(WallpaperManager.getInstance(app));
        // The first launch covers a device without wallpaper support at all.
        wallpaper.setIsWallpaperSupported(false);
        launch(null);
        assertWallpaperItemsHidden();
        controller.pause().stop().destroy();

        // The second launch covers a device that supports wallpapers but does not allow setting
        // one; both must hide the items.
        wallpaper.setIsWallpaperSupported(true);
        wallpaper.setIsSetWallpaperAllowed(false);
        launch(null);
        assertWallpaperItemsHidden();
    }

    @Test
    public void upClosesTheScreenAsNoParentIsDeclaredAndBackCloses() {
        launch(null);
        // The home-as-up flag must be set, yet Up must only finish the screen, because none of its
        // parent class names resolves.
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The toolbar's navigation button is its ImageButton child, and clicking it runs
        // onSupportNavigateUp.
        for (int i = 0; i < toolbar().getChildCount(); i++) {
            if (toolbar().getChildAt(i) instanceof ImageButton) {
                toolbar().getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        controller.pause().stop().destroy();
        launch(null).activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void delayedAdLoadReplacesTheBannerWithoutStacking() {
        launch(null);
        LinearLayout ads = activity.findViewById(R.id.contentAdLayout);
        View first = ads.getChildAt(0);
        // Calls back into the screen that last passed through AdBanner.load, whose onDelayedAdLoad
        // must load a fresh banner.
        AdBanner.onInterstitialFinished();
        assertEquals(1, ads.getChildCount());
        // Still one child but a different view: the old banner was replaced, not stacked under the
        // new one.
        assertNotSame(first, ads.getChildAt(0));
    }

    /**
     * Resolves <gallery>_Content in this package, for example Gallery114741_Content, adds
     * index_position only for a non-null index, and returns this so calls can chain.
     */
    private GalleryScreensTest launch(Integer index) {
        Class<? extends AndromoActivity> screen;
        try {
            screen = Class.forName(getClass().getPackage().getName() + "." + gallery + "_Content").asSubclass(AndromoActivity.class);
        } catch (ClassNotFoundException e) {
            // A missing screen class fails the test instead of being skipped.
            throw new AssertionError(e);
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, screen);
        if (index != null) {
            intent.putExtra("index_position", index.intValue());
        }
        controller = Robolectric.buildActivity(screen, intent).setup();
        activity = controller.get();
        return this;
    }

    /**
     * Reads the next started activity, so each share must be checked before another start is
     * queued. The stream must be a content URI of the <package>.provider authority whose bytes
     * equal the asset.
     */
    private void assertSharedPhoto(int position) throws IOException {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(app.getPackageName() + ".provider", stream.getAuthority());
        assertArrayEquals(asset(position), read(app.getContentResolver().openInputStream(stream)));
    }

    /**
     * Expects the copy at Pictures/Modern Tv Stand/<name><asset extension> (wallpaper.jpg for a
     * .jpg asset), a MediaStore row whose DATA is that path, and an ATTACH_DATA intent whose URI
     * ends with the number of inserts so far, as Robolectric numbers the rows.
     */
    private void assertSetAsChooser(String name, int position) throws IOException {
        String file = array("_photo_files")[position];
        File copy = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Modern Tv Stand"),
                name + file.substring(file.lastIndexOf('.')));
        assertArrayEquals(asset(position), read(new FileInputStream(copy)));

        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
        ContentValues row = inserts.get(inserts.size() - 1).getContentValues();
        assertEquals(copy.getAbsolutePath(), row.getAsString(MediaStore.Images.Media.DATA));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + "/" + inserts.size(), attach.getData().toString());
    }

    /**
     * The captions item must stay, and the context menu must offer share alone.
     */
    private void assertWallpaperItemsHidden() {
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertNull(menu.findItem(R.id.set_as_wallpaper));
        assertNotNull(menu.findItem(R.id.captions));
        assertArrayEquals(new String[] {app.getString(R.string.photo_context_menu_share)}, items(contextMenu(0)));
    }

    /**
     * Long-presses the live photo and returns the latest dialog, which is how the context menu
     * appears under Robolectric.
     */
    private org.robolectric.shadows.ShadowAlertDialog contextMenu(int position) {
        assertTrue(photo(position).performLongClick());
        idle();
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
    }

    /**
     * Picks the fragment whose view is alive and shows that position's title; fragments without a
     * view are skipped, and the assertion fails when the pager holds no such page.
     */
    private PhotoViewerFragment fragment(int position) {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PhotoViewerFragment && f.getView() != null
                    && array("_photo_titles")[position].contentEquals(((TextView) f.getView().findViewById(R.id.title)).getText())) {
                return (PhotoViewerFragment) f;
            }
        }
        throw new AssertionError("no live page " + position);
    }

    private View page(int position) {
        return fragment(position).getView();
    }

    private TextView caption(int position) {
        return (TextView) page(position).findViewById(R.id.caption);
    }

    private ImageView photo(int position) {
        return (ImageView) page(position).findViewById(R.id.photo);
    }

    private PhotoViewPager pager() {
        return (PhotoViewPager) activity.findViewById(R.id.pager);
    }

    private Toolbar toolbar() {
        return (Toolbar) activity.findViewById(R.id.toolbar);
    }

    /**
     * Resource names are the gallery prefix plus the suffix, for example
     * Gallery114741_photo_titles; getIdentifier returns 0 when there is none.
     */
    private int id(String type, String suffix) {
        return app.getResources().getIdentifier(gallery + suffix, type, app.getPackageName());
    }

    private String[] array(String suffix) {
        return app.getResources().getStringArray(id("array", suffix));
    }

    private byte[] asset(int position) throws IOException {
        return read(app.getAssets().open(gallery + "/" + folder + "/" + array("_photo_files")[position]));
    }

    /**
     * Copies in 4096-byte chunks until read returns -1, then closes the stream.
     */
    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * The dialog adapter's items as strings, in menu order.
     */
    private static String[] items(org.robolectric.shadows.ShadowAlertDialog menu) {
        String[] result = new String[menu.getAdapter().getCount()];
        for (int i = 0; i < result.length; i++) {
            result[i] = menu.getAdapter().getItem(i).toString();
        }
        return result;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Glide decodes on its own threads; waits until every live page shows its photo. */
    private void settle() {
        // Up to 200 rounds with 10 ms sleeps, about two seconds of waiting; if the photos never
        // arrive it returns anyway, and the assertions that follow fail.
        for (int i = 0; i < 200; i++) {
            idle();
            if (photo(0).getDrawable() != null && photo(1).getDrawable() != null) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
