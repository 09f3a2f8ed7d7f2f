package com.zalronex.giveitup2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.GameServer;

/**
 * Starts the game under Robolectric, its Android host, with the stand-in game server, and prints
 * the log; each "Unity" line is a message the game received.
 * Run: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void launch() throws Exception {
        // The Application has already started before this method runs, so its lines are printed
        // from the recorded log.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.tag + ": " + item.msg); // the Application's start, logged before this
        }
        // From here on each log line goes straight to standard output as it is logged.
        ShadowLog.stream = System.out;
        GameServer.start();
        Host host = new Host();
        host.launch();
        // Keeps the looper running for 5 more seconds so that messages after init show too.
        host.runUntil(() -> false, 5000);
        System.out.println("launched: " + host.top().getClass().getName());
    }
}
