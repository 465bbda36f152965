/*
 * Shows a fixed web page in a progress web view, then opens MainActivity with position 2 and is
 * replaced by it when the next view is clicked.
 */
package com.syrimex.myss.ui;

import android.os.Bundle;

import butterknife.Bind;
import butterknife.OnClick;

import com.lordazo.view.ProgressWebView;
import com.syrimex.myss.R;
import com.syrimex.myss.base.BaseActivity;

public class ProtocolActivity extends BaseActivity {

    @Bind(R.id.webView)
    ProgressWebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
    }

    @Override
    protected void initView() {
        mWebView.loadUrl("http://www.protocol-host.example/misc/static_page/8");
    }

    @OnClick(R.id.nextView)
    public void next() {
        Bundle bundle = new Bundle();
        // The same "position" value of 2 is what StartActivity passes to MainActivity on each of
        // its routes there.
        bundle.putInt("position", 2);
        readyGoThenKill(MainActivity.class, bundle);
    }

}
