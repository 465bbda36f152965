/*
 * Launches the text-input screen with a title and hint. It checks that confirming typed text
 * returns it with RESULT_OK, and that confirming empty text cancels.
 */
package com.syrimex.myss.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.syrimex.myss.AppHarness;
import com.syrimex.myss.R;

import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class InputActivityTest extends AppHarness {

    private static InputActivity input() {
        Bundle extras = new Bundle();
        extras.putString(InputActivity.TITLE, "店铺名称");
        extras.putString(InputActivity.HINT, "请输入店铺名称");
        return launch(InputActivity.class, extras);
    }

    @Test
    public void typedTextComesBackAsContentAndEmptyTextReturnsNothing() {
        InputActivity input = input();
        EditText text = (EditText) input.findViewById(R.id.textContent);
        assertTrue(screen(input).startsWith("店铺名称"));
        assertEquals("请输入店铺名称", text.getHint().toString());
        text.setText("碧用美甲");
        // The action bar's menu text confirms the input and finishes the screen.
        input.findViewById(R.id.actionBarMenuText).performClick();
        assertTrue(input.isFinishing() && shadowOf(input).getResultCode() == Activity.RESULT_OK);
        assertEquals("碧用美甲", shadowOf(input).getResultIntent().getStringExtra(InputActivity.CONTENT));

        InputActivity empty = input();
        // With the field left empty, confirming finishes with RESULT_CANCELED and no result
        // intent.
        empty.findViewById(R.id.actionBarMenuText).performClick();
        assertTrue(empty.isFinishing() && shadowOf(empty).getResultCode() == Activity.RESULT_CANCELED);
        assertNull(shadowOf(empty).getResultIntent());
    }
}
