/*
 * A single-line text entry screen. It shows a title from the launching intent and, if one is
 * given, a hint. When the action-bar text is tapped, it either returns the typed text under
 * CONTENT with RESULT_OK or, if the field is empty, finishes without setting a result.
 */
package com.syrimex.myss.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;

import butterknife.Bind;
import butterknife.OnClick;

import com.lordazo.view.TitleBar;
import com.syrimex.myss.R;
import com.syrimex.myss.base.OtherActivity;

public class InputActivity extends OtherActivity {


    public static final String CONTENT = "content";
    public static final String TITLE = "title";
    public static final String HINT = "hint";
    public static final int RESULT_1 = 0;
    public static final int RESULT_2 = 1;
    public static final int RESULT_3 = 2;
    public static final int RESULT_4 = 3;
    public static final int RESULT_5 = 4;
    public static final int RESULT_6 = 5;
    public static final int RESULT_7 = 6;
    @Bind(R.id.toolbar)
    TitleBar mToolbar;
    @Bind(R.id.textContent)
    AppCompatEditText mContentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input);
    }

    @Override
    protected void resetLayout(@DrawableRes int color) {
        // The argument is ignored, so this screen always uses the background colour resource.
        super.resetLayout(R.color.colorBackground);
    }

    @Override
    protected void initView() {
        mToolbar.setTitle(getIntent().getStringExtra(TITLE));
        // The hint is only replaced when the caller supplied the extra; otherwise the layout's own
        // hint stays.
        if (getIntent().hasExtra(HINT)){
            mContentView.setHint(getIntent().getStringExtra(HINT));

        }
    }

    @OnClick(R.id.actionBarMenuText)
    public void click() {
        // Finishing without setResult leaves the default cancelled result, so the caller gets no
        // CONTENT when nothing was typed.
        if (TextUtils.isEmpty(mContentView.getText())){
            finish();
        }else {
            // Copying the launching intent echoes the caller's extras, such as the title, back
            // alongside CONTENT.
            Intent intent=new Intent(getIntent());
            intent.putExtra(CONTENT,mContentView.getText().toString());
            setResult(RESULT_OK,intent);
            finish();
        }
    }
}
