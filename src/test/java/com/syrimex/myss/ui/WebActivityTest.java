/*
 * Checks that links on the main, settings, login and withdraw screens each open the web activity
 * with the expected title and address. page clicks the link, takes the next web activity, and
 * joins its action bar title with the URL its WebView last loaded.
 */
package com.syrimex.myss.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.syrimex.myss.AppHarness;
import com.syrimex.myss.R;
import com.syrimex.myss.ui.UserPage.SettingActivity;
import com.syrimex.myss.ui.UserPage.WithdrawActivity;

import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class WebActivityTest extends AppHarness {

    private static String page(Activity from, int id) throws Exception {
        View view = from.findViewById(id);
        // Tips texts carry their link as a ClickableSpan, which performClick on the view does not
        // reach, so the first span's onClick is called directly; a spanned text with no such span
        // throws here.
        if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
            Spanned text = (Spanned) ((TextView) view).getText();
            text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(view);
        } else {
            view.performClick();
        }
        WebActivity web = next(WebActivity.class);
        return ((TextView) web.findViewById(R.id.actionBarTitle)).getText() + " "
                + shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void pagesOpenWithTheirTitlesAndAddresses() throws Exception {
        signIn(MERCHANT, true);
        Bundle me = new Bundle();
        // Position 2 selects the main page that holds the userHelp entry.
        me.putInt(MainActivity.POSITION, 2);
        MainActivity main = launch(MainActivity.class, me);
        assertEquals("帮助 http://www.shop.example/misc/static_page/9", page(main, R.id.userHelp));

        SettingActivity setting = launch(SettingActivity.class, null);
        assertEquals("关于我们 http://www.beauty.example/misc/static_page/6", page(setting, R.id.settingAbout));
        assertEquals("服务协议 http://www.beauty.example/misc/static_page/8", page(setting, R.id.settingProtocol));
        assertEquals("版权申明 http://www.studio.example/", page(setting, R.id.settingCopyright));

        assertEquals("青禾服务条款协议 http://www.terms-site.example/misc/static_page/8", page(launch(LoginActivity.class, null), R.id.tipsView));
        Bundle money = new Bundle();
        // The withdraw screen needs a balance under money, and WalletActivityTest.withdraw is
        // package-private to UserPage, so the extra is built here.
        money.putDouble("money", 186.80);
        assertEquals("碧用服务条款协议 http://www.walletapp.example/", page(launch(WithdrawActivity.class, money), R.id.withdrawTips));
    }
}
