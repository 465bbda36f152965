/*
 * Tests the Me tab: masked name, avatar, the status chips and where they lead, the invite QR code
 * and its enlarged dialog, and sign-out when the server rejects the token. meTab signs in and
 * returns UserFragment's view once the masked name shows. qr decodes an ImageView's bitmap with
 * ZXing so that tests compare the encoded text. chip reads one chip's text.
 */
package com.syrimex.myss.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lordazo.bean.User;
import com.lordazo.utils.UserHelper;
import com.syrimex.myss.AppHarness;
import com.syrimex.myss.R;
import com.syrimex.myss.ui.UserPage.PurchaseActivity;
import com.syrimex.myss.ui.UserPage.UserServiceActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UserFragmentTest extends AppHarness {

    /** Signs in and waits on the Me tab until the profile is shown. */
    public static View meTab(AppHarness test, String phone) throws Exception {
        // Static and taking the harness, so other test classes can reuse the sign-in.
        test.signIn(phone, false);
        View me = null;
        for (Fragment f : next(MainActivity.class).getSupportFragmentManager().getFragments())
            if (f instanceof UserFragment) me = f.getView();
        TextView name = (TextView) me.findViewById(R.id.name);
        // The profile counts as loaded once the name holds the masking "*", as in "张*丽".
        await("profile", () -> name.getText().toString().contains("*"));
        return me;
    }

    /** The text of the QR code the view shows. */
    public static String qr(ImageView view) throws Exception {
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // getPixels fills ARGB ints row by row with a stride of the width, which
        // RGBLuminanceSource expects; decode throws if no QR code is found.
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
    }

    static String chip(View me, int index) {
        return ((TextView) ((ViewGroup) me.findViewById(R.id.statusLayout)).getChildAt(index)).getText().toString();
    }

    @Test
    public void meTabShowsProfilePurchaseChipAndInviteQr() throws Exception {
        View me = meTab(this, MERCHANT);
        assertEquals("张*丽", ((TextView) me.findViewById(R.id.name)).getText().toString());
        assertTrue(String.valueOf(((com.facebook.drawee.view.SimpleDraweeView) me.findViewById(R.id.iconView)).getController())
                .contains("uri=http://images.shop.example/avatar/seed1_1.0000.jpg"));
        ViewGroup chips = (ViewGroup) me.findViewById(R.id.statusLayout);
        // An unpurchased merchant gets one chip, which opens PurchaseActivity with "hasMain" true,
        // as does the service button.
        assertEquals(1, chips.getChildCount());
        assertEquals("未开通服务?", chip(me, 0));
        chips.getChildAt(0).performClick();
        assertTrue(next(PurchaseActivity.class).getIntent().getBooleanExtra("hasMain", false));
        idle();
        me.findViewById(R.id.userService).performClick();
        next(PurchaseActivity.class);
        idle();

        String invite = "http://www.shop.example/misc/invite?icode=QH00001";
        assertEquals(invite, qr((ImageView) me.findViewById(R.id.userQRCode)));
        me.findViewById(R.id.userQRCode).performClick();
        ArrayList<View> caption = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(caption, "快使用我的二维码加入碧用吧！", View.FIND_VIEWS_WITH_TEXT);
        // The enlarged code is the second child of the caption's parent in the dialog.
        assertEquals(invite, qr((ImageView) ((ViewGroup) caption.get(0).getParent()).getChildAt(1)));
    }

    @Test
    public void purchasedMerchantGetsAChipPerServiceAndTheUnopenedOneLeadsToServices() throws Exception {
        server.setPurchased(MERCHANT, true);
        server.setPurchased("13700000003", true);
        View me = meTab(this, MERCHANT);
        ViewGroup chips = (ViewGroup) me.findViewById(R.id.statusLayout);
        assertEquals("上门 到店", chip(me, 0) + " " + chip(me, 1));
        // A purchased merchant's two chips carry no click listeners, and the service button opens
        // UserServiceActivity instead.
        assertFalse(chips.getChildAt(0).hasOnClickListeners() || chips.getChildAt(1).hasOnClickListeners());
        me.findViewById(R.id.userService).performClick();
        next(UserServiceActivity.class);
        idle();

        signIn("13700000003", true);
        // The same Me view refreshes for the other account, whose masked name is awaited.
        await("other merchant's profile", () -> "王*".equals(((TextView) me.findViewById(R.id.name)).getText().toString()));
        // The second account's second chip ends in "?" and opens UserServiceActivity with
        // "hasMain" true.
        assertEquals("上门 到店?", chip(me, 0) + " " + chip(me, 1));
        chips.getChildAt(1).performClick();
        assertTrue(next(UserServiceActivity.class).getIntent().getBooleanExtra("hasMain", false));
    }

    @Test
    public void serverAskingToSignInSignsTheAppOut() throws Exception {
        signIn(MERCHANT, false);
        User user = UserHelper.getInstance().getOnLineUser();
        user.setToken("expired");
        UserHelper.getInstance().update(user);
        MainActivity main = next(MainActivity.class);
        // The expired token is saved before MainActivity starts; the server's answer signs the app
        // out, and the Me tab then shows the sign-in prompt.
        await("signed out", () -> UserHelper.getInstance().getOnLineUser().isNot());
        idle();
        assertTrue(screen(main).contains("点击登录"));
    }
}
