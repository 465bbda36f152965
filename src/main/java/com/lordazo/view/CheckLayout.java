/*
 * Makes the CompoundButtons directly inside this linear layout mutually exclusive. Checking one
 * unchecks every other CompoundButton anywhere in the layout's subtree, and an optional listener
 * is told about each check change. The shared change listener goes on direct children only. It is
 * installed in onFinishInflate once inflation has added them, and again whenever a caller sets a
 * listener.
 */
package com.lordazo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.zhy.autolayout.AutoLinearLayout;

public class CheckLayout extends AutoLinearLayout {
    public CheckLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnCheckClickListener(null);
    }

    /**
     * This replaces any earlier change listener on each direct CompoundButton; nested buttons get
     * none. When a new button is checked, toChecked runs first, so the previously checked button
     * reports false before the new one reports true.
     */
    public void setOnCheckClickListener(final OnCheckClickListener listener) {
        int y = this.getChildCount();
        for(int x = 0;x < y ;x++) {
            if (getChildAt(x) instanceof CompoundButton) {
                ((CompoundButton) this.getChildAt(x)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            CheckLayout.this.toChecked(false,buttonView, CheckLayout.this);
                            if (listener != null) {
                                listener.CheckClickListener(true);
                            }
                        } else {
                            if (listener != null) {
                                listener.CheckClickListener(false);
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOnCheckClickListener(null);
    }

    public int getIndex() {
        int y = this.getChildCount();
        for(int x = 0;x < y ;x++) {
            // Every child is taken as a CompoundButton; returns the first checked index, or -1 if
            // none is checked.
            if (((CompoundButton)getChildAt(x)).isChecked()) {
                return x;
            }
        }
        return -1;
    }

    /**
     * Walks the subtree depth first and sets every CompoundButton except buttonView. ViewGroups
     * are descended into, and other views are skipped.
     */
    public void toChecked(boolean isChecked,CompoundButton buttonView, View v) {
        if (buttonView != v) {
            if (v instanceof CompoundButton) {
                ((CompoundButton) v).setChecked(isChecked);
            } else if (v instanceof ViewGroup) {
                int y = ((ViewGroup) v).getChildCount();
                for (int x = 0; x < y; x++) {
                    toChecked(isChecked,buttonView,((ViewGroup) v).getChildAt(x));
                }
            }
        }
    }

    public interface OnCheckClickListener {
        void CheckClickListener(boolean isChecked);
    }
}
