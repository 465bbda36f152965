/*
 * setDropDownMenu builds one equal-width tab per text and inflates the content layout into a
 * frame. It stacks a dimming mask and a popup holder above the content. The field current records
 * the open tab, or -1 when none is open. openMenu and closeMenu update current and switch the
 * highlight colour, the popup, the holder and the mask together. A tab click toggles its menu, and
 * a tap on the mask closes it.
 */
package com.lordazo.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.LayoutRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs over a content view. Tapping a tab drops its popup view over the content; tapping
 * it again, or the dimmed area, closes it.
 */
public class DropDownMenu extends LinearLayout {

    /**
     * ARGB colours: dark grey for idle tabs and pink for the tab whose popup is open.
     */
    private static final int COLOR_TAB = 0xFF333333;
    private static final int COLOR_TAB_SELECTED = 0xFFF97799;

    private final LinearLayout tabBar;
    private final FrameLayout container;
    private final List<TextView> tabs = new ArrayList<>();
    private final List<View> popups = new ArrayList<>();
    private FrameLayout popupLayout;
    private View mask;
    /**
     * -1 means no popup is open; otherwise this is an index into both tabs and popups.
     */
    private int current = -1;

    public DropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tabBar = new LinearLayout(context);
        tabBar.setBackgroundColor(Color.WHITE);
        addView(tabBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        View line = new View(context);
        line.setBackgroundColor(Color.LTGRAY);
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        container = new FrameLayout(context);
        // Zero height with weight 1 makes the content area fill whatever the tab bar and the line
        // leave.
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    /**
     * Builds one tab per text with the popup view at the same index, and returns the inflated
     * content view.
     */
    public View setDropDownMenu(List<String> tabTexts, List<View> popupViews, @LayoutRes int contentLayout) {
        // 12 dp of vertical padding in pixels for each tab.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < tabTexts.size(); i++) {
            // The final copy of the loop index lets each listener remember its own tab.
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(tabTexts.get(i));
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setTextColor(COLOR_TAB);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(0, padding, 0, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A second tap on the open tab closes its popup. A tap on another tab switches
                    // directly to that tab's popup.
                    if (current == index) closeMenu();
                    else openMenu(index);
                }
            });
            tabBar.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            tabs.add(tab);
        }
        // Inflating against container gives the content FrameLayout layout params. Passing false
        // lets addView below attach it once.
        View content = LayoutInflater.from(getContext()).inflate(contentLayout, container, false);
        // A FrameLayout draws its later children on top, so the order content, mask, popupLayout
        // puts the popup above the dim layer and the dim layer above the content.
        container.addView(content);
        mask = new View(getContext());
        // Semi-transparent black that dims the content while a popup is open.
        mask.setBackgroundColor(0x88000000);
        mask.setVisibility(GONE);
        mask.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
        container.addView(mask, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        popupLayout = new FrameLayout(getContext());
        popupLayout.setBackgroundColor(Color.WHITE);
        popupLayout.setVisibility(GONE);
        // popupViews needs at least as many entries as tabTexts, because openMenu indexes popups
        // by tab index.
        for (View popup : popupViews) {
            popup.setVisibility(GONE);
            popupLayout.addView(popup, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            popups.add(popup);
        }
        // Wrap-content height pinned to the top, so the popup drops under the tab bar and the mask
        // shows below it.
        container.addView(popupLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return content;
    }

    private void openMenu(int index) {
        // Walks every tab so that at most one tab is highlighted and one popup visible, even when
        // switching without closing first.
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setTextColor(i == index ? COLOR_TAB_SELECTED : COLOR_TAB);
            popups.get(i).setVisibility(i == index ? VISIBLE : GONE);
        }
        popupLayout.setVisibility(VISIBLE);
        mask.setVisibility(VISIBLE);
        current = index;
    }

    /**
     * Renames the tab whose popup is open.
     */
    public void setTabText(String text) {
        // Does nothing when no popup is open.
        if (current != -1) tabs.get(current).setText(text);
    }

    /**
     * Hides only the holder and the mask; the last popup keeps its visibility until openMenu
     * resets it.
     */
    public void closeMenu() {
        if (current == -1) return;
        tabs.get(current).setTextColor(COLOR_TAB);
        popupLayout.setVisibility(GONE);
        mask.setVisibility(GONE);
        current = -1;
    }
}
