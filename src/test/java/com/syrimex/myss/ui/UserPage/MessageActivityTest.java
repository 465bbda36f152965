/*
 * Checks that messages come newest first and page by page. It reuses reseeded with 9 older
 * messages and scrollToEnd from BillListActivityTest, so the list shows 10 rows at first and 12
 * after the next page.
 */
package com.syrimex.myss.ui.UserPage;

import android.support.v7.widget.RecyclerView;

import com.syrimex.myss.AppHarness;
import com.syrimex.myss.R;

import org.junit.Test;

import static org.junit.Assert.*;

public class MessageActivityTest extends AppHarness {

    @Test
    public void messagesShowNewestFirstPageByPage() throws Exception {
        server = BillListActivityTest.reseeded(server, "messages", 9);
        signIn(MERCHANT, true);
        MessageActivity messages = launch(MessageActivity.class, null);
        RecyclerView list = (RecyclerView) messages.findViewById(R.id.recyclerView);
        await("first page", () -> list.getAdapter().getItemCount() == 10);
        assertTrue(screen(messages).startsWith("消息\n用户已支付订单SN2002，请按时服务。"));
        BillListActivityTest.scrollToEnd(list, 12);
    }
}
