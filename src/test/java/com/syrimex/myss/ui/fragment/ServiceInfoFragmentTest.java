/*
 * Adds a service-list fragment for index 0 to a plain host activity, waits for ten rows and checks
 * the first row's text, then detaches and reattaches the fragment so that its view is rebuilt.
 */
package com.syrimex.myss.ui.fragment;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.syrimex.myss.AppHarness;
import com.syrimex.myss.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;

public class ServiceInfoFragmentTest extends AppHarness {

    @Test
    public void serviceListShowsItsRowsOnceLoaded() throws Exception {
        // A bare FragmentActivity gives the fragment a container without any of the app's own
        // screens.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ServiceInfoFragment fragment = ServiceInfoFragment.newInstance(0);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = (RecyclerView) host.findViewById(R.id.recyclerView);
        // Rows arrive after loading, so the count is polled rather than read at once.
        await("rows", () -> list.getAdapter().getItemCount() == 10);
        String rows = screen(host);
        assertTrue(rows, rows.startsWith("元气道拨筋-肩颈舒筋术\n极致舒缓\n60分钟\n¥ 198\n¥ 298\n1234人推荐"));

        // A view rebuilt while the fragment is kept gets its list again.
        host.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        // Detaching dropped the old view, so the list is looked up again.
        RecyclerView rebuilt = (RecyclerView) host.findViewById(R.id.recyclerView);
        await("rows again", () -> rebuilt.getAdapter() != null && rebuilt.getAdapter().getItemCount() == 10);
    }
}
