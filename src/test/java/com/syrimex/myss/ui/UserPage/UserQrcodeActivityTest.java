/*
 * Taps the invitation code on the merchant's Me tab, expects the next activity to be the QR screen
 * showing 我的邀请码, and checks that its image reads back as the merchant's invite address.
 */
package com.syrimex.myss.ui.UserPage;

import android.widget.ImageView;

import com.syrimex.myss.AppHarness;
import com.syrimex.myss.R;
import com.syrimex.myss.ui.UserFragmentTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class UserQrcodeActivityTest extends AppHarness {

    @Test
    public void invitationCodeOpensTheInviteQr() throws Exception {
        UserFragmentTest.meTab(this, MERCHANT).findViewById(R.id.userInvitationCode).performClick();
        UserQrcodeActivity qrcode = next(UserQrcodeActivity.class);
        assertTrue(screen(qrcode).contains("我的邀请码"));
        ImageView image = (ImageView) qrcode.findViewById(R.id.qrcodeImage);
        // The drawable may arrive later than the screen, so the test waits for it before reading
        // the code.
        await("QR code", () -> image.getDrawable() != null);
        assertEquals("http://www.shop.example/misc/invite?icode=QH00001", UserFragmentTest.qr(image));
    }
}
