// Stand-in for the AutoLayout library (com.zhy:autolayout): scales design px (manifest design_width x design_height) to the screen.
package com.zhy.autolayout.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AutoUtils {

    private static int designWidth, designHeight;

    // Treats the view's own px sizes, margins, paddings and text size as design px and rescales them.
    public static void auto(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            if (lp.width > 0) lp.width = getPercentWidthSize(lp.width);
            if (lp.height > 0) lp.height = getPercentHeightSize(lp.height);
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) lp;
                m.setMargins(getPercentWidthSize(m.leftMargin), getPercentHeightSize(m.topMargin),
                        getPercentWidthSize(m.rightMargin), getPercentHeightSize(m.bottomMargin));
            }
        }
        view.setPadding(getPercentWidthSize(view.getPaddingLeft()), getPercentHeightSize(view.getPaddingTop()),
                getPercentWidthSize(view.getPaddingRight()), getPercentHeightSize(view.getPaddingBottom()));
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPercentHeightSize(Math.round(text.getTextSize())));
        }
    }

    public static int getPercentWidthSize(int designPx) {
        DisplayMetrics dm = app().getResources().getDisplayMetrics();
        return scale(designPx, dm.widthPixels, designWidth);
    }

    public static int getPercentHeightSize(int designPx) {
        DisplayMetrics dm = app().getResources().getDisplayMetrics();
        return scale(designPx, dm.heightPixels, designHeight);
    }

    private static int scale(int designPx, int screen, int design) {
        int px = Math.round((float) designPx * screen / design);
        return px == 0 && designPx != 0 ? Integer.signum(designPx) : px;
    }

    // The application, with the design size read once from its manifest meta-data.
    private static Context app() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (designWidth == 0) {
                Bundle meta = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
                int width = meta.getInt("design_width"), height = meta.getInt("design_height");
                if (width == 0 || height == 0) throw new IllegalStateException("design size is 0");
                designWidth = width;
                designHeight = height;
            }
            return app;
        } catch (Exception e) {
            throw new IllegalStateException("AutoLayout needs the application and its design_width/design_height meta-data", e);
        }
    }
}
