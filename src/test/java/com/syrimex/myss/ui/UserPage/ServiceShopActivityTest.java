/*
 * Runs the same flow for the shop application, starting from a refused shop status. It checks that
 * each of six missing items (name, address, ID photo, licence, device code, device photo) is
 * reported in turn. It then submits across a pause and resume and checks the stored fields and
 * photos.
 */
package com.syrimex.myss.ui.UserPage;

import android.widget.EditText;

import com.google.gson.JsonObject;
import com.syrimex.myss.AppHarness;
import com.syrimex.myss.R;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

import static com.syrimex.myss.ui.UserPage.UserInfoActivityTest.pauseAndResume;
import static com.syrimex.myss.ui.UserPage.UserInfoActivityTest.pickPhoto;
import static com.syrimex.myss.ui.UserPage.UserInfoActivityTest.submit;
import static com.syrimex.myss.ui.UserPage.UserServiceActivityTest.apply;
import static com.syrimex.myss.ui.UserPage.UserServiceActivityTest.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServiceShopActivityTest extends AppHarness {
    static final String PHONE = "13700000002";

    @Test
    public void refusedApplicationIsRedoneFieldByFieldAndComesBackApproving() throws Exception {
        server.setPurchased(PHONE, true);
        UserServiceActivity services = UserServiceActivityTest.services(this, PHONE);
        assertEquals("审核失败", status(services, R.id.userServiceShopLayout));
        ServiceShopActivity shop = apply(services, R.id.userServiceShopLayout, ServiceShopActivity.class);

        assertEquals("请输入商家名称", submit(shop));
        ((EditText) shop.findViewById(R.id.serviceShopName)).setText("强哥美容店");
        assertEquals("请输入商家地址", submit(shop));
        ((EditText) shop.findViewById(R.id.serviceShopAddress)).setText("文三路100号");
        assertEquals("请上传身份证照片", submit(shop));
        pickPhoto(shop.findViewById(R.id.serviceShopCardPhoto), false, 300);
        assertEquals("请上传营业执照", submit(shop));
        // Album and camera picks are mixed across the three photos, so both paths feed one
        // submission.
        pickPhoto(shop.findViewById(R.id.serviceShopBusinessPhoto), true, 400);
        assertEquals("请输入您的仪器编码", submit(shop));
        ((EditText) shop.findViewById(R.id.serviceShopNumber)).setText("YQ-7");
        assertEquals("请上传仪器照片", submit(shop));
        pickPhoto(shop.findViewById(R.id.serviceShopDevicePhoto), false, 500);
        shop.findViewById(R.id.submitView).performClick();
        pauseAndResume(shop);
        await("submitted", () -> toast().equals("提交成功！"));

        JsonObject application = server.merchant(PHONE).getAsJsonObject("shop_application");
        assertEquals("强哥美容店 文三路100号 YQ-7", application.get("shop_name").getAsString() + " "
                + application.get("shop_address").getAsString() + " " + application.get("device_code").getAsString());
        // Collecting the three keys in a set makes size 3 prove they are distinct. Each key must
        // also exist in the server's object store.
        Set<String> keys = new HashSet<>();
        for (String photo : new String[]{"id_card_picture", "license_img", "device_img"})
            keys.add(application.get(photo).getAsString());
        for (String key : keys) assertNotNull(server.object(key));
        assertEquals(3, keys.size());
        // As in the home test, the result is delivered by hand so that the services page reloads
        // and shows the shop as under review.
        shadowOf(services).receiveResult(shop.getIntent(), shadowOf(shop).getResultCode(), null);
        await("approving", () -> "正在审核".equals(status(services, R.id.userServiceShopLayout)));
    }
}
