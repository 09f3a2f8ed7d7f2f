/*
 * Checks the game's ad switches on a fresh launch of MainActivity, with GameServer running before
 * each launch. readTheSwitches asks for the server config and checks that nothing is logged while
 * the looper's clock has moved only a little. It then moves the clock 30 seconds and expects one
 * log line that gives the channel and both lock values. The tests show that ads are refused before
 * that line appears. Once the switches are read, an InterstitialADActivity opens, loads one view
 * and closes again when dismissed, or at once when its ad fails.
 */
package com.mellevex.unitygame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.RelativeLayout;

import com.mellevex.game.InterstitialADActivity;
import com.zalronex.giveitup2.Host;
import com.zalronex.giveitup2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class AdSwitchTest {
    private Host host;
    private MainActivity game;

    @Before
    public void launch() throws Exception {
        // A new Host also clears the channel wrapper's static instance, so a test never inherits
        // the wrapper of an earlier test in this JVM.
        GameServer.start();
        host = new Host();
        game = (MainActivity) host.launch();
    }

    private void readTheSwitches() {
        game.ServerADConfig();
        // The condition never holds, so this only runs the game for 500 ms of real time; with a 20
        // ms sleep per step that is at most about 25 steps, about 2.5 s of looper clock.
        host.runUntil(() -> false, 500);
        assertFalse(Host.logged("studio", "InsertLock"));
        // Jumps the main looper's clock 30 s at once and runs every task due in that span.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30));
        // A single log line under the studio tag carries the channel and both locks; up to 10 s of
        // real time is allowed for it.
        assertTrue(host.runUntil(() -> Host.logged("studio", "channel is 4399 InsertLock is true VideoLock is false"), 10000));
    }

    @Test
    public void serverConfigSetsTheSwitchesThirtySecondsLater() {
        readTheSwitches();
    }

    @Test
    public void interstitialIsLockedUntilTheSwitchIsOn() {
        // Before the switches are read, ShowInsert only logs lock!! and starts nothing, so
        // MainActivity stays on top.
        game.ShowInsert();
        host.runUntil(() -> false, 500);
        assertTrue(Host.logged("studio", "lock!!"));
        assertEquals(game, host.top());

        readTheSwitches();
        game.ShowInsert();
        // Host.step starts the activity the game asked for, so the ad screen becomes top during
        // this wait.
        assertTrue(host.runUntil(() -> host.top() instanceof InterstitialADActivity, 5000));
        InterstitialADActivity ad = (InterstitialADActivity) host.top();
        RelativeLayout container = ad.findViewById(R.id.ad_container);
        // The ad view may be added after the screen opens; exactly one child is expected in
        // ad_container.
        assertTrue(host.runUntil(() -> container.getChildCount() == 1, 5000));

        // Dismissal finishes the ad screen; Host.step then pops it and resumes the game below it.
        ad.onAdDismissed();
        assertTrue(host.runUntil(() -> host.top() == game, 5000));
    }

    @Test
    public void interstitialClosesAtOnceWhenTheAdFailsToLoad() {
        readTheSwitches();
        game.ShowInsert();
        assertTrue(host.runUntil(() -> host.top() instanceof InterstitialADActivity, 5000));
        InterstitialADActivity ad = (InterstitialADActivity) host.top();
        ad.onAdFailed("no fill");
        // The screen finishes within onAdFailed itself, with no looper step in between.
        assertTrue(ad.isFinishing());
    }

    @Test
    public void lockedRewardVideoFailsAndAsksToRetry() {
        // Checking that no toast exists yet ensures the toast read below comes from this call.
        assertNull(ShadowToast.getLatestToast());
        game.ShowRewardVideo();
        host.runUntil(() -> false, 300);
        // Host.sent reads the game's answers back from the Unity log tag, in the order they were
        // sent.
        assertEquals("fail", Host.sent("showVideoCallBack").get(0));
        assertEquals("稍后重试！", ShadowToast.getTextOfLatestToast());
    }
}
