/*
 * A ScaleGestureDetector accumulates pinch factors into scale and applies it to the view's own
 * scaleX and scaleY. onTouchEvent feeds every event to the detector and, while zoomed in, stops
 * the parent from taking over the gesture.
 */
package com.lordazo.photodraweeview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A drawee that fits the whole image in view and can be pinched to zoom between 1x and 3x.
 */
public class PhotoDraweeView extends SimpleDraweeView {

    private final ScaleGestureDetector scaleDetector;
    /**
     * Persists across gestures, so a second pinch continues from the last zoom level.
     */
    private float scale = 1f;

    public PhotoDraweeView(Context context) {
        super(context);
        getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamped between 1 and 3. For example, 2.5 × 1.5 = 3.75 becomes 3, and 1.2 × 0.5
                // = 0.6 becomes 1.
                scale = Math.max(1f, Math.min(3f, scale * detector.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // While zoomed, this keeps a parent such as the pager from intercepting, so a swipe does
        // not turn the page. At 1x the parent can still take swipes.
        if (scale > 1f) getParent().requestDisallowInterceptTouchEvent(true);
        // Always claims the event so that later pointer events of the gesture still arrive here.
        return true;
    }
}
