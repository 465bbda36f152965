/*
 * Binds ServiceHomeActivity's six view fields to views found by id in the source and attaches
 * debounced click handlers that call cardPhoto, devicePhoto and submit on the target. The fields
 * are nulled again in unbind. Each lookup is required, so a missing id throws with the quoted
 * description naming the field or method.
 */
package com.syrimex.myss.ui.UserPage;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.facebook.drawee.view.SimpleDraweeView;
import com.syrimex.myss.R;

public class ServiceHomeActivity$$ViewBinder<T extends com.syrimex.myss.ui.UserPage.ServiceHomeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.serviceHomePhone, "field 'mPhone'");
    target.mPhone = finder.castView(view, R.id.serviceHomePhone, "field 'mPhone'");
    view = finder.findRequiredView(source, R.id.serviceHomeName, "field 'mName'");
    target.mName = finder.castView(view, R.id.serviceHomeName, "field 'mName'");
    view = finder.findRequiredView(source, R.id.serviceHomeSex, "field 'mSex'");
    target.mSex = finder.castView(view, R.id.serviceHomeSex, "field 'mSex'");
    // One lookup serves both the field and the click handler, so its description names both. The
    // listener is set on the same view that was cast into mCardPhoto, and the device photo below
    // follows the same pattern.
    view = finder.findRequiredView(source, R.id.serviceHomePhoto, "field 'mCardPhoto' and method 'cardPhoto'");
    target.mCardPhoto = finder.castView(view, R.id.serviceHomePhoto, "field 'mCardPhoto'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.cardPhoto();
      }
    });
    view = finder.findRequiredView(source, R.id.serviceHomeDevicePhoto, "field 'mDevicePhoto' and method 'devicePhoto'");
    target.mDevicePhoto = finder.castView(view, R.id.serviceHomeDevicePhoto, "field 'mDevicePhoto'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.devicePhoto();
      }
    });
    view = finder.findRequiredView(source, R.id.serviceHomeNumber, "field 'mNumber'");
    target.mNumber = finder.castView(view, R.id.serviceHomeNumber, "field 'mNumber'");
    view = finder.findRequiredView(source, R.id.submitView, "method 'submit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.submit();
      }
    });
  }

  /**
   * Only the six fields are cleared here; the three click listeners stay on their views and still
   * hold the target.
   */
  @Override public void unbind(T target) {
    target.mPhone = null;
    target.mName = null;
    target.mSex = null;
    target.mCardPhoto = null;
    target.mDevicePhoto = null;
    target.mNumber = null;
  }
}
