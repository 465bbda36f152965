package com.syrimex.myss.ui;

import android.os.Bundle;

import com.lordazo.view.ProgressWebView;
import com.lordazo.view.TitleBar;
import com.syrimex.myss.R;
import com.syrimex.myss.base.BaseActivity;

/**
 * Shows the page at the "url" extra under a title bar that reads the "title" extra.
 */
public class WebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
    }

    @Override
    protected void initView() {
        ((TitleBar) findViewById(R.id.webTitle)).setTitle(getIntent().getStringExtra("title"));
        ((ProgressWebView) findViewById(R.id.webView)).loadUrl(getIntent().getStringExtra("url"));
    }
}
