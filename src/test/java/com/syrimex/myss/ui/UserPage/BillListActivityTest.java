/*
 * Tests bill list paging against a StubServer whose seed list is padded with extra rows. reseeded
 * and scrollToEnd are also used by MessageActivityTest.
 */
package com.syrimex.myss.ui.UserPage;

import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syrimex.myss.AppHarness;
import com.syrimex.myss.R;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import stub.server.StubServer;

import static org.junit.Assert.*;

public class BillListActivityTest extends AppHarness {

    /** Restarts the stand-in with more (older) rows in a seed list. */
    static StubServer reseeded(StubServer old, String list, int more) throws Exception {
        // The default seed is read again on every call, so rows added by an earlier reseed never
        // carry over.
        JsonObject seed = new JsonParser().parse(new String(Files.readAllBytes(StubServer.DEFAULT_SEED), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray rows = seed.getAsJsonArray(list);
        for (int i = 1; i <= more; i++) {
            // Each added row copies the first row and sets created to -1001, -1002 and so on. With
            // more = 8, the last added row has -1008, so every added row is older than the seeded
            // ones.
            JsonObject row = rows.get(0).getAsJsonObject().deepCopy();
            row.addProperty("created", -1000 - i);
            rows.add(row);
        }
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
        // The old server is stopped before the new one starts, and proxyTo sends the app's
        // requests to the new one. Callers must keep the returned server, because later checks
        // read from it.
        old.stop();
        StubServer server = new StubServer(file);
        proxyTo(server);
        return server;
    }

    /** Scrolls to the end, which loads the next page. */
    static void scrollToEnd(RecyclerView list, int rows) throws InterruptedException {
        // Scrolling by 100000 pixels goes past the end of any list used here, which reaches the
        // bottom and starts the next page load.
        list.scrollBy(0, 100_000);
        await(rows + " rows", () -> list.getAdapter().getItemCount() == rows);
    }

    @Test
    public void billsShowInflowsWithPlusOutflowsWithMinusPageByPage() throws Exception {
        // With 8 extra rows the flows list holds 12 rows: 10 on the first page and 2 on the
        // second.
        server = reseeded(server, "flows", 8);
        signIn(MERCHANT, true);
        BillListActivity bills = launch(BillListActivity.class, null);
        RecyclerView list = (RecyclerView) bills.findViewById(R.id.recyclerView);
        await("first page", () -> list.getAdapter().getItemCount() == 10);
        String rows = screen(bills);
        assertTrue(rows, rows.startsWith("账单明细\n邀请奖励") && rows.contains("+50.0") && rows.contains("提现") && rows.contains("-100.0"));
        scrollToEnd(list, 12);
        // A second scroll past the end must not add rows. All 12 rows are loaded, so the count
        // stays at 12.
        list.scrollBy(0, 100_000);
        idle();
        assertEquals(12, list.getAdapter().getItemCount());
    }
}
