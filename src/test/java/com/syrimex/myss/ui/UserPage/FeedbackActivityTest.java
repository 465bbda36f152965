/*
 * Checks that FeedbackActivity sends nothing when the content is empty, and that once content is
 * typed it posts the content, the contact and the merchant id, shows a toast and closes.
 */
package com.syrimex.myss.ui.UserPage;

import android.widget.EditText;

import com.google.gson.JsonObject;
import com.syrimex.myss.AppHarness;
import com.syrimex.myss.R;

import org.junit.Test;

import static org.junit.Assert.*;

public class FeedbackActivityTest extends AppHarness {

    @Test
    public void feedbackIsSentAndTheScreenClosesButEmptyContentSendsNothing() throws Exception {
        signIn(MERCHANT, true);
        FeedbackActivity feedback = launch(FeedbackActivity.class, null);
        ((EditText) feedback.findViewById(R.id.linkType)).setText("13800000000");
        feedback.findViewById(R.id.actionBarMenuText).performClick();
        idle();
        // Only the contact field is filled, so the server must have received no feedback and the
        // screen must still be open.
        assertFalse(server.feedback().size() > 0 || feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.contentView)).setText("抢单页面希望能按距离排序");
        feedback.findViewById(R.id.actionBarMenuText).performClick();
        await("sent", feedback::isFinishing);
        await("sent message", () -> toast().equals("发送成功！"));
        JsonObject sent = server.feedback().get(0).getAsJsonObject();
        // The three stored fields are joined into one string so that a single assertion checks
        // them all. merchant_id prints as 1 for the seeded merchant.
        assertEquals("抢单页面希望能按距离排序 13800000000 1", sent.get("content").getAsString() + " " + sent.get("link").getAsString() + " " + sent.get("merchant_id"));
    }
}
