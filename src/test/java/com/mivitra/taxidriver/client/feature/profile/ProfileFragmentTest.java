/*
 * Checks the driver's profile screen in two tests. The first signs in, reads the shown fields,
 * picks a synthetic 400x300 picture through the gallery chooser and crops it. It then checks that
 * the upload and the stored avatar path match, and that the shown and reloaded avatar is the crop.
 * The second makes the fleet require a password, signs in with one and changes it, with two local
 * rejections first. openProfile is the shared entry point and needs a completed sign-in. The
 * isCrop and showsCrop helpers compare images by their 96x96 size and two sample pixels rather
 * than pixel for pixel.
 */
package com.mivitra.taxidriver.client.feature.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;
import com.mivitra.taxidriver.host.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    /**
     * Reads the text of a view on the top activity; the cast fails when the id is not a TextView,
     * and a missing view throws.
     */
    private static String text(AppRun run, int id) {
        return ((TextView) run.host.top().findViewById(id)).getText().toString();
    }

    private static void openProfile(AppRun run) {
        // Up to 30000 is allowed here because the main screen follows sign-in, which may still be
        // loading.
        assertTrue(run.host.waitFor(QUpMainActivity.class, 30000));
        // the main screen asks for the calendar first
        run.grantAsked();
        // Drawer entry 0 opens the profile; the wait below passes only once its first-name field
        // has been inflated.
        run.drawer(0);
        assertTrue(run.host.until(() -> run.host.top().findViewById(R.id.tvFirstNameProfile) != null, 10000));
    }

    @Test
    public void profileShowsTheDriverAndANewAvatarFromTheGalleryIsCroppedAndUploaded() throws Exception {
        try (AppRun run = new AppRun("sugucabs")) {
            run.signIn();
            openProfile(run);
            assertEquals("Sam", text(run, R.id.tvFirstNameProfile));
            assertEquals("+12025550143", text(run, R.id.tvPhoneProfile));
            assertEquals("Day", text(run, R.id.tvShiftProfile));
            assertEquals("SGU 101", text(run, R.id.tvTaxiIDProfile));

            run.tap(R.id.imvAvatarEditProfile);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
            run.host.settle(0);
            run.grantAsked();
            // the gallery hands back a picture
            Intent pick = run.host.external.get(run.host.external.size() - 1);
            // The external intent is a chooser, and the ACTION_PICK intent is inside it under
            // EXTRA_INTENT.
            assertEquals(Intent.ACTION_PICK, pick.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
            // 400x300, red left of x 125 and blue right of it
            int[] colors = new int[400 * 300];
            // i % 400 is the pixel's column: i = 524 gives x 124, red, and i = 525 gives x 125,
            // blue.
            for (int i = 0; i < colors.length; i++) colors[i] = i % 400 < 125 ? Color.RED : Color.BLUE;
            Bitmap picked = Bitmap.createBitmap(colors, 400, 300, Bitmap.Config.ARGB_8888);
            File picture = new File(run.app.getCacheDir(), "gallery.png");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                // PNG is lossless, so the exact RED and BLUE values survive for the pixel
                // comparisons later.
                picked.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Activity main = run.host.top();
            // The gallery's answer is delivered to the main activity as RESULT_OK with a file Uri
            // pointing at the picture just written.
            run.host.covered(() -> shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture))));
            assertTrue(run.host.waitFor(CropActivity.class, 5000));
            // The short settle lets the crop screen lay out before Done is clicked on its menu.
            run.host.settle(200);
            shadowOf(run.host.top()).clickMenuItem(R.id.actionDone);

            assertTrue(run.host.waitFor(QUpMainActivity.class, 5000));
            // uploaded, the server's path for it is stored, with a mark that makes the next load
            // skip the image cache
            assertTrue(run.host.until(() -> SqlPersistentStore.getInstance(run.app).getUserInfo().getAvatar().contains(".png?"), 10000));
            // The server keeps the bare path, and the stored avatar must be that path followed by
            // "?" and the mark.
            String avatar = run.server.data().path("driver").path("info").path("avatar").asText();
            assertTrue(SqlPersistentStore.getInstance(run.app).getUserInfo().getAvatar().startsWith(avatar + "?"));
            // what was sent is the crop
            byte[] png = Base64.getMimeDecoder().decode(run.server.received("editProfile").get(0).path("dataObjEncode").asText());
            assertTrue(isCrop(BitmapFactory.decodeByteArray(png, 0, png.length), picked));
            // the driver had no avatar: the crop shows and stays
            run.host.settle(2000);
            assertTrue(showsCrop(run, picked));

            // opened again, the profile loads the uploaded picture from the server
            run.drawer(1);
            // Switching to drawer entry 1 and waiting for the profile field to vanish forces the
            // next drawer(0) to build the profile anew and reload the avatar.
            assertTrue(run.host.until(() -> run.host.top().findViewById(R.id.tvFirstNameProfile) == null, 10000));
            run.drawer(0);
            assertTrue(run.host.until(() -> showsCrop(run, picked), 10000));
            // The server's action log must contain the avatar path without its first character,
            // showing the reload fetched the image from the server.
            assertTrue(run.server.actions().contains(avatar.substring(1)));
        }
    }

    /**
     * Returns false while the view shows anything other than a BitmapDrawable, so the until loops
     * in the test keep polling.
     */
    private static boolean showsCrop(AppRun run, Bitmap picked) {
        Drawable shown = ((ImageView) run.host.top().findViewById(R.id.imvAvatarEditProfile)).getDrawable();
        return shown instanceof BitmapDrawable && isCrop(((BitmapDrawable) shown).getBitmap(), picked);
    }

    /** The image is the crop of the picked picture: its centred 300x300 square (from x 50) at 96x96. */
    private static boolean isCrop(Bitmap image, Bitmap picked) {
        // A 300x300 square from x 50 scaled to 96 maps image x 10 to 50 + 3000 / 96 = 81 (integer
        // division), which is red, and x 80 to 50 + 250 = 300, which is blue; y 48 maps to 150.
        return image.getWidth() == 96 && image.getHeight() == 96
                && image.getPixel(10, 48) == picked.getPixel(50 + 10 * 300 / 96, 150)
                && image.getPixel(80, 48) == picked.getPixel(50 + 80 * 300 / 96, 150);
    }

    @Test
    public void passwordChangedAfterTheLocalChecksIsKeptOnTheDeviceAndTheServer() throws Exception {
        try (AppRun run = new AppRun("sugucabs")) {
            ((ObjectNode) run.server.data().withArray("fleets").get(0).get("password")).put("driver", true);
            run.launch();
            assertTrue(run.host.waitFor(SignInActivity.class, 10000));
            run.type(R.id.edtPassword, "drive2024");
            run.sendPhone("2025550143");
            openProfile(run);
            run.tap(R.id.btnChangePass);
            assertTrue(run.host.waitFor(ChangePasswordActivity.class, 5000));

            run.type(R.id.edtOldPass, "drive2023");
            run.type(R.id.edtNewPass, "ride2025");
            // The confirmation differs from the new password and the old password is wrong as
            // well; the first save reports only the mismatch, so that check runs first.
            run.type(R.id.edtConfirmPass, "ride2024");
            shadowOf(run.host.top()).clickMenuItem(R.id.actionSave);
            assertEquals(run.app.getString(R.string.confirm_not_match), ShadowToast.getTextOfLatestToast());
            run.type(R.id.edtConfirmPass, "ride2025");
            shadowOf(run.host.top()).clickMenuItem(R.id.actionSave);
            assertEquals(run.app.getString(R.string.current_pass_incorrect), ShadowToast.getTextOfLatestToast());
            // Neither rejected save reaches the server.
            assertTrue(run.server.received("changePassword").isEmpty());

            run.type(R.id.edtOldPass, "drive2024");
            shadowOf(run.host.top()).clickMenuItem(R.id.actionSave);
            // The success dialog appears only after the server answers, hence the wait up to
            // 10000.
            assertTrue(run.host.until(() -> run.app.getString(R.string.change_pass_ok).equals(run.dialogText()), 10000));
            run.answerDialog(DialogInterface.BUTTON_POSITIVE);
            assertTrue(run.host.waitFor(QUpMainActivity.class, 5000));
            // After the change both the device store and the server hold the new password.
            assertEquals("ride2025", DeviceDB.getInstance(run.app).getPass());
            assertEquals("ride2025", run.server.data().path("driver").path("password").asText());
        }
    }
}
