/*
 * Wires the service-shop form's views into a ServiceShopActivity. Each bound field is looked up by
 * id and cast to its declared type. The three photo views and the submit button also get click
 * listeners that call back into the activity. bind needs the layout to be in place already,
 * because findRequiredView throws when an id is missing. unbind clears the same six fields so the
 * activity no longer holds the views.
 */
package com.syrimex.myss.ui.UserPage;

import android.support.v7.widget.AppCompatEditText;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.facebook.drawee.view.SimpleDraweeView;
import com.syrimex.myss.R;

public class ServiceShopActivity$$ViewBinder<T extends ServiceShopActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.serviceShopName, "field 'mName'");
    target.mName = finder.castView(view, R.id.serviceShopName, "field 'mName'");
    view = finder.findRequiredView(source, R.id.serviceShopAddress, "field 'mAddress'");
    target.mAddress = finder.castView(view, R.id.serviceShopAddress, "field 'mAddress'");
    // The description string names both the field and the click method, so a missing-view error
    // points at whichever of the two needs the id.
    view = finder.findRequiredView(source, R.id.serviceShopCardPhoto, "field 'mCardPhoto' and method 'cardPhoto'");
    target.mCardPhoto = finder.castView(view, R.id.serviceShopCardPhoto, "field 'mCardPhoto'");
    // Debouncing drops a repeat tap that arrives before the listener is re-enabled, so a quick
    // double tap does not open the photo picker twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cardPhoto();
      }
    });
    view = finder.findRequiredView(source, R.id.serviceShopBusinessPhoto, "field 'mBusinessPhoto' and method 'businessPhoto'");
    target.mBusinessPhoto = finder.castView(view, R.id.serviceShopBusinessPhoto, "field 'mBusinessPhoto'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.businessPhoto();
      }
    });
    view = finder.findRequiredView(source, R.id.serviceShopNumber, "field 'mNumber'");
    target.mNumber = finder.castView(view, R.id.serviceShopNumber, "field 'mNumber'");
    view = finder.findRequiredView(source, R.id.serviceShopDevicePhoto, "field 'mDevicePhoto' and method 'devicePhoto'");
    target.mDevicePhoto = finder.castView(view, R.id.serviceShopDevicePhoto, "field 'mDevicePhoto'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.devicePhoto();
      }
    });
    // The submit button has a listener but no field, which is why unbind has nothing of its own to
    // clear for it.
    view = finder.findRequiredView(source, R.id.submitView, "method 'submit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit();
      }
    });
  }

  /**
   * Only fields are nulled; the listeners stay on the views and go away with the view hierarchy.
   */
  @Override
  public void unbind(T target) {
    target.mName = null;
    target.mAddress = null;
    target.mCardPhoto = null;
    target.mBusinessPhoto = null;
    target.mNumber = null;
    target.mDevicePhoto = null;
  }
}
