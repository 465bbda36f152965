package com.syrimex.myss.ui.UserPage;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.myss.AppHarness;
import com.syrimex.myss.R;
import com.syrimex.myss.ui.UserFragmentTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class UserServiceActivityTest extends AppHarness {

    /** The (purchased) merchant's 我的服务 page, reached from the Me tab, once both statuses show. */
    static UserServiceActivity services(AppHarness test, String phone) throws Exception {
        UserFragmentTest.meTab(test, phone).findViewById(R.id.userService).performClick();
        UserServiceActivity services = next(UserServiceActivity.class);
        await("statuses", () -> status(services, R.id.userServiceHomeLayout) != null && status(services, R.id.userServiceShopLayout) != null);
        return services;
    }

    /** The status text or button of one service, or null. */
    static String status(UserServiceActivity services, int layout) {
        ViewGroup row = (ViewGroup) services.findViewById(layout);
        return row.getChildCount() < 2 ? null : ((TextView) row.getChildAt(1)).getText().toString();
    }

    /** Taps the service's button and brings up the screen it starts. */
    static <T extends Activity> T apply(UserServiceActivity services, int layout, Class<T> type) throws Exception {
        ((ViewGroup) services.findViewById(layout)).getChildAt(1).performClick();
        return next(type);
    }

    @Test
    public void openedAndPendingServicesShowTheirStatus() throws Exception {
        server.setPurchased("13700000003", true);
        UserServiceActivity services = services(this, "13700000003");
        assertEquals("已开通 正在审核", status(services, R.id.userServiceHomeLayout) + " " + status(services, R.id.userServiceShopLayout));
    }
}
