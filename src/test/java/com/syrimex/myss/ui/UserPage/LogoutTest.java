/*
 * Signs in, opens MainActivity on tab 2 with UserInfoActivity on top, and logs out. It then checks
 * that both screens finish, that LoginActivity opens with HAS_MAIN set to false, that the local
 * user is cleared, and that the old token is refused by the server.
 */
package com.syrimex.myss.ui.UserPage;

import android.os.Bundle;

import com.lordazo.utils.UserHelper;
import com.syrimex.myss.AppHarness;
import com.syrimex.myss.R;
import com.syrimex.myss.ui.LoginActivity;
import com.syrimex.myss.ui.MainActivity;

import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LogoutTest extends AppHarness {

    @Test
    public void logOutDropsTheTokenSignsOutAndOpensLogin() throws Exception {
        signIn(MERCHANT, true);
        // The token is kept before logging out, because afterwards the online user no longer
        // carries it.
        String token = UserHelper.getInstance().getOnLineUser().getToken();
        Bundle extras = new Bundle();
        extras.putInt(MainActivity.POSITION, 2);
        MainActivity main = launch(MainActivity.class, extras);
        UserInfoActivity info = launch(UserInfoActivity.class, null);
        await("profile", () -> screen(info).contains("张*丽"));

        info.findViewById(R.id.userInfoLoginout).performClick();
        LoginActivity login = next(LoginActivity.class);
        // The default of true makes this fail if the extra is missing, so the extra must be
        // present and false.
        assertFalse(login.getIntent().getBooleanExtra(LoginActivity.HAS_MAIN, true));
        assertTrue(info.isFinishing());
        assertTrue(main.isFinishing());
        assertTrue(UserHelper.getInstance().getOnLineUser().isNot());

        // Calls the API directly with the old token. The reply must contain the sign-in prompt,
        // which shows that the server dropped the token and not only the app.
        HttpURLConnection http = (HttpURLConnection) new URL("http://api.example/merchant/getMerchantBasicInfo").openConnection();
        http.setRequestProperty("API_TOKEN", token);
        try (InputStream in = http.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("请登录"));
        }
    }
}
