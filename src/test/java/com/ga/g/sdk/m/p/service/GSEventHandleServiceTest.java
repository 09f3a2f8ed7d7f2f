/*
 * Tests that GSEventHandleService, started with an intent carrying a "bundle" extra, reports each
 * of its tracker URLs when action is 1 and nothing in any other case. start drives a full create,
 * start-command and destroy cycle on the test thread. The results are then observed through the
 * test server's recorded tracker paths and the service's log lines, because reporting is expected
 * to finish after start returns.
 */
package com.ga.g.sdk.m.p.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.zalronex.giveitup2.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class GSEventHandleServiceTest {
    private GameServer server;

    @Before
    public void startServer() throws Exception {
        server = GameServer.start();
    }

    /** Starts the service as the ad SDK does, with this bundle (null: none). */
    private void start(Bundle bundle) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GSEventHandleService.class);
        if (bundle != null) {
            intent.putExtra("bundle", bundle);
        }
        ServiceController<GSEventHandleService> service = Robolectric.buildService(GSEventHandleService.class, intent);
        // Flags 0 and start id 1, as the system would deliver for a first start.
        service.create().startCommand(0, 1);
        service.destroy();
    }

    private static Bundle report(int action) {
        Bundle bundle = new Bundle();
        bundle.putInt("action", action);
        // Each URL holds a macro placeholder; the test expects each placeholder to be sent as an
        // empty value.
        bundle.putStringArrayList("trackerUrl", new ArrayList<>(Arrays.asList(
                "http://ad.tracker.example/show?lat=%%LAT%%&id=1",
                "http://ad.tracker.example/click?x=%%DOWNX%%&id=2")));
        return bundle;
    }

    private long responses() {
        // Counts the service's log lines that begin with "report response 200", one for each
        // tracker that was answered.
        return ShadowLog.getLogsForTag("GSEventHandleService").stream().filter(l -> l.msg.startsWith("report response 200")).count();
    }

    @Test
    public void eachTrackerIsReportedInOrderWithoutItsMacrosOffTheMainThread() throws Exception {
        int before = server.trackerRequests().size();
        long started = System.currentTimeMillis();
        start(report(1));
        assertTrue(System.currentTimeMillis() - started < 1000); // the 500 ms spacing is not on the main thread
        long end = System.currentTimeMillis() + 10000;
        // Polls every 50 ms, for up to 10 s, until both trackers have been answered.
        while (responses() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(2, responses());
        // Reading from the count taken before ignores requests made by earlier tests on the same
        // server, and the list order checks that show is sent before click.
        assertEquals(Arrays.asList("/show?lat=&id=1", "/click?x=&id=2"),
                server.trackerRequests().subList(before, before + 2));
    }

    @Test
    public void otherActionsOrNoBundleReportNothing() throws Exception {
        int before = server.trackerRequests().size();
        start(report(0));
        start(null);
        // A fixed wait gives any background sending time to happen; an unchanged count then shows
        // that nothing was sent.
        Thread.sleep(1000);
        assertEquals(before, server.trackerRequests().size());
        // Without a bundle the service still runs its start command; it just reports nothing.
        assertTrue(Host.logged("GSEventHandleService", "start command"));
    }
}
