/*
 * Tests the profile screen and the avatar flow, and holds helpers used by other screen tests.
 * pickPhoto drives AvatarActivity through the album or the camera and then the crop step.
 * MediaStoreStandIn maps content URIs to real files for those steps. pauseAndResume and submit
 * drive screens, and click taps a view by its text. The helpers rely on Robolectric's record of
 * started activities: each screen a step opens is taken off the application shadow in order and
 * answered with receiveResult.
 */
package com.syrimex.myss.ui.UserPage;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.support.v4.view.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lordazo.utils.UserHelper;
import com.lordazo.view.InfoView;
import com.syrimex.myss.AppHarness;
import com.syrimex.myss.R;
import com.syrimex.myss.ui.PhotoPage.GalleryActivity;
import com.syrimex.myss.ui.UserFragmentTest;
import com.syrimex.myss.ui.PhotoPage.AvatarActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserInfoActivityTest extends AppHarness {

    @Test
    public void profileShowsAndANewAvatarIsUploadedSavedAndViewedFullScreen() throws Exception {
        // The profile opens from the info row on the Me tab of the signed-in merchant.
        UserFragmentTest.meTab(this, MERCHANT).findViewById(R.id.infoParent).performClick();
        UserInfoActivity info = next(UserInfoActivity.class);
        InfoView name = (InfoView) info.findViewById(R.id.userInfoName);
        await("profile", () -> "张*丽".equals(name.getContent()));
        assertEquals("女", ((InfoView) info.findViewById(R.id.userInfoSex)).getContent());
        assertEquals(MERCHANT, ((InfoView) info.findViewById(R.id.userInfoPhone)).getContent());
        SimpleDraweeView avatar = (SimpleDraweeView) info.findViewById(R.id.userInfoAvatar);
        // The controller's string form carries the image URI, which shows the seeded avatar
        // loading from the OSS host.
        assertTrue(String.valueOf(avatar.getController()).contains("uri=http://oss-bucket.example/avatar/seed1_1.0000.jpg"));

        pickPhoto(info.findViewById(R.id.userAvatarParent), true, 300);
        pauseAndResume(info);
        await("avatar saved", () -> toast().equals("修改成功"));
        String key = server.merchant(MERCHANT).get("avatar").getAsString();
        // The photo is picked from the album at 300 x 200, so the key carries the merchant number
        // 1 and the ratio 1.5000.
        assertTrue(key, key.matches("avatar/\\d{17}1_1\\.5000\\.jpg"));
        assertNotNull(server.object(key));
        assertEquals(key, UserHelper.getInstance().getOnLineUser().getAvatar());
        assertTrue(String.valueOf(avatar.getController()).contains("uri=http://oss-bucket.example/" + key));

        // idle lets pending main-looper work finish before the avatar is tapped to open the
        // gallery.
        idle();
        avatar.performClick();
        GalleryActivity gallery = next(GalleryActivity.class);
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.viewPager);
        assertEquals(1, pager.getAdapter().getCount());
        // The gallery shows the same key, but from the image bucket host rather than the OSS host.
        assertTrue(String.valueOf(find(pager, SimpleDraweeView.class).getController()).contains("uri=http://image-bucket.example/" + key));
    }

    @Test
    public void afterACancelledPickCropAndCameraStartAndTheCameraPhotoOutlivesARecreatedPanel() throws Exception {
        signIn(MERCHANT, true);
        // AvatarActivity is driven by hand here instead of through pickPhoto, so that each answer,
        // including a cancel, can be chosen.
        launch(UserInfoActivity.class, null).findViewById(R.id.userAvatarParent).performClick();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Registers a fresh provider under the media authority, so the content URIs the panel
        // reads resolve to files of this test.
        MediaStoreStandIn media = Robolectric.buildContentProvider(MediaStoreStandIn.class).create(MediaStore.AUTHORITY).get();
        ActivityController<AvatarActivity> panel = Robolectric.buildActivity(AvatarActivity.class, app.getNextStartedActivity()).setup();
        click(panel.get().getWindow().getDecorView(), "相册");
        // A cancelled album pick must leave the panel usable. The next album tap works, and its OK
        // result starts the crop action.
        shadowOf(panel.get()).receiveResult(app.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        click(panel.get().getWindow().getDecorView(), "相册");
        shadowOf(panel.get()).receiveResult(app.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(media.add(new File("DCIM.jpg"))));
        assertEquals("com.android.camera.action.CROP", app.getNextStartedActivity().getAction());
        click(panel.get().getWindow().getDecorView(), "拍照");
        // The camera asks for a permission. The permission screen it started is dropped, the grant
        // is recorded, and the result is reported by hand, after which the camera intent is
        // started.
        ShadowActivity.PermissionsRequest asked = shadowOf(panel.get()).getLastRequestedPermission();
        app.getNextStartedActivity();
        app.grantPermissions(asked.requestedPermissions);
        panel.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent camera = app.getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // recreate destroys and rebuilds the panel, so the camera's output target must survive it.
        // The crop then receives the same file the camera was told to write.
        panel.recreate();
        shadowOf(panel.get()).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(media.file(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), media.file(app.getNextStartedActivity().getData()));
    }

    /** Taps the button and picks a photo (width x 200) in the AvatarActivity it starts, answering the permission, album, camera
     *  and crop screens as Android does, and hands AvatarActivity's result back to the caller. */
    static void pickPhoto(View button, boolean album, int width) throws Exception {
        // The button's context must be an Activity, because AvatarActivity's result is handed back
        // to it at the end.
        Activity caller = (Activity) button.getContext();
        button.performClick();
        MediaStoreStandIn media = Robolectric.buildContentProvider(MediaStoreStandIn.class).create(MediaStore.AUTHORITY).get();
        // The request is only peeked, so that next can still take it as AvatarActivity. The
        // request intent is kept so that the final result can be matched to it.
        Intent request = shadowOf(caller).peekNextStartedActivityForResult().intent;
        AvatarActivity avatar = next(AvatarActivity.class);
        click(avatar.getWindow().getDecorView(), album ? "相册" : "拍照");
        ShadowActivity.PermissionsRequest asked = shadowOf(avatar).getLastRequestedPermission();
        // Album or camera may ask for a permission. When it does, the permission screen is taken
        // off the queue and the grant is recorded and reported.
        if (asked != null) {
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            avatar.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        // Each pass answers one started screen (album, camera or crop) until AvatarActivity
        // finishes. A pick gets a new media entry named by count: the first is DCIM0.jpg with URI
        // .../1. Any other screen is answered by writing to its EXTRA_OUTPUT target. Each answer
        // writes a width x 200 JPEG, so width 300 gives 300 x 200.
        while (!avatar.isFinishing()) {
            Intent out = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Intent picked = Intent.ACTION_PICK.equals(out.getAction())
                    ? new Intent().setData(media.add(new File(caller.getCacheDir(), "DCIM" + media.files.size() + ".jpg"))) : null;
            Uri target = picked != null ? picked.getData() : (Uri) out.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            ImageIO.write(new BufferedImage(width, 200, BufferedImage.TYPE_INT_RGB), "jpg", media.file(target));
            shadowOf(avatar).receiveResult(out, Activity.RESULT_OK, picked);
        }
        // AvatarActivity's result code and intent are passed to the caller as the answer to its
        // original request.
        shadowOf(caller).receiveResult(request, shadowOf(avatar).getResultCode(), shadowOf(avatar).getResultIntent());
    }

    /** The device's media store, as far as the album and camera need it: a content URI per file. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * A file's index in this list is its URI number minus one: the first file added gets
         * .../media/1 and sits at index 0.
         */
        final List<File> files = new ArrayList<>();

        Uri add(File file) {
            files.add(file);
            return Uri.parse("content://media/external/images/media/" + files.size());
        }

        /**
         * URIs with the media authority are looked up by their last segment. Any other URI, such
         * as a file URI, maps straight to its path.
         */
        File file(Uri uri) {
            return "media".equals(uri.getAuthority()) ? files.get(Integer.parseInt(uri.getLastPathSegment()) - 1) : new File(uri.getPath());
        }

        /**
         * Registers the file at path as a new entry and returns its content URI under
         * EXTRA_STREAM.
         */
        @Override public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, add(new File(path)));
            return out;
        }

        /**
         * Answers every query with one row holding the file's path in the DATA column, whatever
         * the projection, selection or order.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{file(uri).getPath()});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The screen pauses and resumes, as when the phone's screen goes off and on. */
    static void pauseAndResume(Activity screen) {
        // The instrumentation runs the pause and resume callbacks directly on the already running
        // screen, without rebuilding it.
        Instrumentation instrumentation = ActivityThread.currentActivityThread().getInstrumentation();
        instrumentation.callActivityOnPause(screen);
        instrumentation.callActivityOnResume(screen);
    }

    /** Taps the button and returns the toast it brings. */
    static String submit(Activity screen) throws Exception {
        // idle settles earlier work, and the toast record is cleared so that a toast from a
        // previous step cannot be returned. await then waits for the toast this click brings.
        idle();
        ShadowToast.reset();
        screen.findViewById(R.id.submitView).performClick();
        await("answer", () -> ShadowToast.getLatestToast() != null);
        return toast();
    }

    static void click(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Taps the first view whose text matches. If none matches, get(0) throws
        // IndexOutOfBoundsException.
        found.get(0).performClick();
    }
}
