/*
 * Uses each View's selected state to make a single choice among the direct children. Clicking an
 * unselected child clears selection on the whole layout, itself and every descendant included,
 * then selects that child's subtree. Clicking a selected child clears it. The child click handlers
 * are reinstalled in onFinishInflate once inflated children exist. setOnSingleSelectClickListener
 * instead toggles the layout as one unit.
 */
package com.lordazo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zhy.autolayout.AutoLinearLayout;

public class SelectedLayout extends AutoLinearLayout {

    public SelectedLayout(Context context) {
        super(context);
        setOnSelectClickListener(null);
    }

    public SelectedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSelectClickListener(null);
    }

    /**
     * This replaces each direct child's click listener; listener may be null. The callback gets
     * true after a selection and false after one is cleared.
     */
    public void setOnSelectClickListener(final OnSelectClickListener listener) {
        int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            this.getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.isSelected()) {
                        toSelected(false,v);
                        if (listener != null)
                            listener.selectClickListener(false);
                    } else {
                        // Clearing from the root resets siblings, nested views and the layout's
                        // own selected flag before the clicked child is selected.
                        toSelected(false,SelectedLayout.this);
                        toSelected(true,v);
                        if (listener != null)
                            listener.selectClickListener(true);
                    }
                }
            });
        }
    }

    public void setOnSingleSelectClickListener(final OnSelectClickListener listener) {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The layout's own flag decides the toggle. toSelected then applies the new state
                // to the layout and all its descendants.
                if (SelectedLayout.this.isSelected()) {
                    toSelected(false,SelectedLayout.this);
                    if (listener != null)
                        listener.selectClickListener(false);
                } else {
                    toSelected(true,SelectedLayout.this);
                    if (listener != null)
                        listener.selectClickListener(true);
                }
            }
        });
    }

    public interface OnSelectClickListener {
        void selectClickListener(boolean isSelected);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOnSelectClickListener(null);
    }

    /**
     * Only direct children are checked. Returns the index of the first selected one, or -1 if none
     * is selected.
     */
    public int getIndex() {
        int y = this.getChildCount();
        for(int x = 0;x < y ;x++) {
            if (getChildAt(x).isSelected()) {
                return x;
            }
        }
        return -1;
    }

    /**
     * Sets v itself, then recurses depth first into every descendant when v is a ViewGroup.
     */
    public void toSelected(boolean isSelected,View v) {
        v.setSelected(isSelected);
        if (v instanceof ViewGroup) {
            int y = ((ViewGroup) v).getChildCount();
            for (int x = 0; x < y; x++) {
                toSelected(isSelected, ((ViewGroup) v).getChildAt(x));
            }
        }
    }
}
