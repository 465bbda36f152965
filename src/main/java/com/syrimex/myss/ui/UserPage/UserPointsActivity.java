/*
 * Shows the activity_user_points layout over the common background color; its initView hook loads
 * nothing.
 */
package com.syrimex.myss.ui.UserPage;

import android.os.Bundle;
import android.support.annotation.DrawableRes;

import com.syrimex.myss.R;
import com.syrimex.myss.base.OtherActivity;

public class UserPointsActivity extends OtherActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_points);
    }
    
    @Override
    protected void resetLayout(@DrawableRes int color)
    {
        super.resetLayout(R.color.colorBackground);
    }
    
    @Override
    protected void initView()
    {

    }
}
