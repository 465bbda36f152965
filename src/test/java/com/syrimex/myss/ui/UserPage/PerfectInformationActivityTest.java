/*
 * Drives the form shown after signing in with an unapproved phone. It covers choosing sex,
 * entering name and ID number, an optional avatar, submitting, and the confirm dialog when
 * leaving. fill sets the fields, and submit from UserInfoActivityTest returns the toast of each
 * attempt. The StubServer record for PHONE shows what was stored.
 */
package com.syrimex.myss.ui.UserPage;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;

import com.lordazo.bean.User;
import com.lordazo.utils.UserHelper;
import com.lordazo.view.CheckLayout;
import com.lordazo.view.InputView;
import com.syrimex.myss.AppHarness;
import com.syrimex.myss.R;
import com.syrimex.myss.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static com.syrimex.myss.ui.UserPage.UserInfoActivityTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class PerfectInformationActivityTest extends AppHarness {
    static final String PHONE = "13900000001";

    /**
     * Passing false to signIn lands on this form, and next returns that screen.
     */
    PerfectInformationActivity form() throws Exception {
        signIn(PHONE, false);
        return next(PerfectInformationActivity.class);
    }

    /**
     * sex is the child index inside CheckLayout. In these tests index 0 is saved as male and index
     * 1 leaves the user female.
     */
    static void fill(PerfectInformationActivity pi, int sex, String name, String id) {
        ((CheckBox) ((CheckLayout) pi.findViewById(R.id.piSexLayout)).getChildAt(sex)).setChecked(true);
        ((InputView) pi.findViewById(R.id.piTrueName)).setContent(name);
        ((InputView) pi.findViewById(R.id.piIdCard)).setContent(id);
    }

    @Test
    public void approvalWithAvatarUploadsItApprovesAndOpensTheMeTab() throws Exception {
        PerfectInformationActivity pi = form();
        fill(pi, 1, "王小红", "11010519491231002X");
        UserInfoActivityTest.pickPhoto(pi.findViewById(R.id.piAvatar), false, 300);
        pi.findViewById(R.id.submitView).performClick();
        MainActivity main = next(MainActivity.class);
        assertEquals(2, main.getIntent().getIntExtra(MainActivity.POSITION, 0));
        assertEquals("审核通过", toast());
        String avatar = server.merchant(PHONE).get("avatar").getAsString();
        // The key is "avatar/", then 17 digits, then a merchant number (1 for MERCHANT elsewhere,
        // 10000 here), then the width over the height. The photo is 300 x 200, so the ratio is
        // 1.5000.
        assertTrue(avatar, avatar.matches("avatar/\\d{17}10000_1\\.5000\\.jpg"));
        assertNotNull(server.object(avatar));
        assertEquals("approved", server.merchant(PHONE).get("approval_status").getAsString());
        User user = UserHelper.getInstance().getOnLineUser();
        assertTrue(user.isApproved() && user.isFemale() && avatar.equals(user.getAvatar()));
        await("Me tab", () -> screen(main).contains("王*红"));
    }

    @Test
    public void fieldsAndTheIdAreCheckedInOrderThenApprovalWithoutAvatar() throws Exception {
        PerfectInformationActivity pi = form();
        // Nothing has been chosen yet, so sex is the first rule checked. Each later fill satisfies
        // the earlier rule, so the next rule in line is the one reported.
        assertEquals("请选择性别", submit(pi));
        fill(pi, 0, "", "");
        assertEquals("请输入真实姓名", submit(pi));
        fill(pi, 0, "李明", "");
        assertEquals("请输入身份证号", submit(pi));
        // This number differs from the one accepted below only in its last digit, and the format
        // check rejects it.
        fill(pi, 0, "李明", "330106199003070015");
        assertEquals("请输入正确的15或18位身份证", submit(pi));
        // The ID number is now accepted, but choosing index 1 does not agree with it, so the form
        // refuses.
        fill(pi, 1, "李明", "330106199003070014");
        assertEquals("请输入正确性别", submit(pi));
        // None of the refused attempts changed the approval status stored on the server.
        assertEquals("unapproved", server.merchant(PHONE).get("approval_status").getAsString());

        // Index 0 agrees with the ID, so this submit approves without an avatar and opens
        // MainActivity on tab 2.
        fill(pi, 0, "李明", "330106199003070014");
        assertEquals("审核通过！", submit(pi));
        assertEquals(2, next(MainActivity.class).getIntent().getIntExtra(MainActivity.POSITION, 0));
        assertEquals("male", server.merchant(PHONE).get("sex").getAsString());
    }

    @Test
    public void leavingAsksToConfirmAndSignsOut() throws Exception {
        PerfectInformationActivity pi = form();
        // The action-bar icon and the back key bring up the same dialog. The negative button keeps
        // the form and the sign-in, and the positive button finishes the form and signs out.
        pi.findViewById(R.id.actionBarMenuIcon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(pi.isFinishing() || UserHelper.getInstance().getOnLineUser().isNot());

        pi.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(pi.isFinishing() && UserHelper.getInstance().getOnLineUser().isNot());
    }
}
