/*
 * Takes a purchased merchant from UserServiceActivity into the home-service application. It checks
 * that each missing item is reported one at a time, submits two photos and a device code, and then
 * checks the stored application and the new status on the services page. The helpers come from
 * UserInfoActivityTest and UserServiceActivityTest.
 */
package com.syrimex.myss.ui.UserPage;

import android.widget.EditText;

import com.google.gson.JsonObject;
import com.syrimex.myss.AppHarness;
import com.syrimex.myss.R;

import org.junit.Test;

import static com.syrimex.myss.ui.UserPage.UserInfoActivityTest.pauseAndResume;
import static com.syrimex.myss.ui.UserPage.UserInfoActivityTest.pickPhoto;
import static com.syrimex.myss.ui.UserPage.UserInfoActivityTest.submit;
import static com.syrimex.myss.ui.UserPage.UserServiceActivityTest.apply;
import static com.syrimex.myss.ui.UserPage.UserServiceActivityTest.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServiceHomeActivityTest extends AppHarness {
    static final String PHONE = "13700000002";

    @Test
    public void applicationChecksEachFieldUploadsPhotosAndComesBackApproving() throws Exception {
        server.setPurchased(PHONE, true);
        UserServiceActivity services = UserServiceActivityTest.services(this, PHONE);
        assertEquals("点击开通", status(services, R.id.userServiceHomeLayout));
        ServiceHomeActivity home = apply(services, R.id.userServiceHomeLayout, ServiceHomeActivity.class);
        // The form opens already showing the merchant's real name from the profile.
        assertTrue(screen(home).contains("真实姓名：李强"));

        assertEquals("请上传身份证照片", submit(home));
        pickPhoto(home.findViewById(R.id.serviceHomePhoto), false, 300);
        assertEquals("请输入您的仪器编码", submit(home));
        ((EditText) home.findViewById(R.id.serviceHomeNumber)).setText("YQ-2024-001");
        assertEquals("请上传仪器照片", submit(home));
        pickPhoto(home.findViewById(R.id.serviceHomeDevicePhoto), true, 400);
        home.findViewById(R.id.submitView).performClick();
        // The result is awaited only after a pause and resume, so the submission must complete
        // across the screen going to the background and back.
        pauseAndResume(home);
        await("submitted", () -> toast().equals("提交成功！"));
        assertTrue(home.isFinishing());

        JsonObject application = server.merchant(PHONE).getAsJsonObject("home_application");
        assertEquals("YQ-2024-001", application.get("device_code").getAsString());
        String card = application.get("id_card_picture").getAsString(), device = application.get("device_img").getAsString();
        // Each key ends with the merchant number, then the photo's width over height: 300 x 200
        // gives 1.5000, and 400 x 200 gives 2.0000.
        assertTrue(card, card.matches("approval/\\d{17}2_1\\.5000\\.jpg") && device.endsWith("2_2.0000.jpg"));
        assertNotNull(server.object(card));
        assertNotNull(server.object(device));
        // Hands the home screen's result back to the services page by hand. The page then reloads
        // and shows the home status as under review, while the shop status stays refused.
        shadowOf(services).receiveResult(home.getIntent(), shadowOf(home).getResultCode(), null);
        await("approving", () -> "正在审核".equals(status(services, R.id.userServiceHomeLayout)));
        assertEquals("审核失败", status(services, R.id.userServiceShopLayout));
    }
}
