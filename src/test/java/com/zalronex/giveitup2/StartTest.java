/*
 * Checks how the app starts under Robolectric. The Application runs the SDK set-up before any
 * activity exists. The launch then goes through the splashes and the permission dialog to
 * MainActivity, and the channel initialises. A refused permission is asked for again, and a failed
 * parameter fetch is retried. Host drives the launch in most tests. The refused-permission test
 * instead builds MainActivity itself and answers the dialog by hand, so that it can deny a
 * permission.
 */
package com.zalronex.giveitup2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mellevex.east2westsdk.Callback;
import com.mellevex.east2westsdk.Const;
import com.mellevex.east2westsdk.Utils;
import com.mellevex.east2westsdk.Wrapper;
import com.mellevex.game.E2WApp;
import com.mellevex.unitygame.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void applicationRunsTheSdkSetUpBeforeTheFirstScreen() throws Exception {
        // Robolectric creates the manifest's Application before the test body runs, so its set-up
        // log exists while Host has started no activity.
        assertTrue(RuntimeEnvironment.getApplication() instanceof E2WApp);
        assertTrue(Host.logged("E2WSDK", "[application]Initialise"));
        assertFalse(Host.logged("Host", "start"));
        // launch throws an AssertionError if the channel's init does not finish within 30 s, so
        // the test fails then.
        new Host().launch();
    }

    @Test
    public void launchShowsTheSplashesAsksPermissionsAndInitialisesTheChannel() throws Exception {
        GameServer.start();
        Host host = new Host();
        Activity game = host.launch();

        assertTrue(Host.logged("IAP", "Splash ok"));
        assertTrue(Host.logged("IAP", "Splash close"));
        assertTrue(game instanceof MainActivity);
        ViewGroup content = game.findViewById(android.R.id.content);
        // An ImageView must appear among the content view's direct children and then be removed,
        // each within its wait.
        assertTrue(host.runUntil(() -> hasImage(content), 5000));
        assertTrue(host.runUntil(() -> !hasImage(content), 10000));

        assertNotNull(Wrapper.getInstance().getProduct().getItem("1"));
        assertTrue(Host.logged("Host", "permission dialog: granted"));
        assertEquals(PackageManager.PERMISSION_GRANTED, game.checkSelfPermission(Manifest.permission.READ_PHONE_STATE));
        assertTrue(Host.logged("AntiAddictionKit", "init, payment limit false"));
        assertTrue(Host.logged("OperateCenter", "init, game key 4399-game-key-5801"));
        assertTrue(Host.logged("E2WSDK", "onInitFinished"));
    }

    @Test
    public void aRefusedPermissionIsAskedAgainAndTheChannelWaits() throws Exception {
        // Only the clearing of the wrapper instance is wanted here; nothing but the test itself
        // drives the looper or answers dialogs.
        new Host();
        Activity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent first = shadowOf(game).getNextStartedActivity();
        String[] asked = first.getStringArrayExtra(Host.PERMISSION_NAMES);
        int[] results = new int[asked.length];
        // Only the first permission is denied; the other entries stay 0, which is
        // PERMISSION_GRANTED.
        results[0] = PackageManager.PERMISSION_DENIED;
        Host.answerPermissions(game, first, results);
        shadowOf(Looper.getMainLooper()).idle();

        Intent again = shadowOf(game).getNextStartedActivity();
        // The second request names only the denied permission, and the channel is not initialised
        // while it is missing.
        assertArrayEquals(new String[]{asked[0]}, again.getStringArrayExtra(Host.PERMISSION_NAMES));
        assertFalse(Host.logged("OperateCenter", "init"));

        Host.answerPermissions(game, again, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Host.logged("E2WSDK", "onInitFinished"));
    }

    @Test
    public void aFailedParameterFetchAsksAgainLater() throws Exception {
        GameServer.start();
        Activity game = new Host().launch();
        // A one-element array lets the proxy's lambda record the flag.
        boolean[] showAds = {false};
        // The proxy records only onIsShowAds and returns null from every method, which works only
        // for void or object results.
        Callback.CallbackListener listener = (Callback.CallbackListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{Callback.CallbackListener.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("onIsShowAds")) {
                        showAds[0] = (Boolean) args[0];
                    }
                    return null;
                });
        Handler handler = new Handler(Looper.getMainLooper());
        // IntervalCount is static and counts failed fetches, so its value is read first rather
        // than assumed to be 0.
        int tries = Const.IntervalCount;

        // With app id 0000 the fetch fails: the count rises by one, a retry message
        // H_GET_PARAM_URL is queued on the handler, and ads stay off.
        Utils.getParamUrl(game, handler, "0000", listener);
        assertEquals(tries + 1, Const.IntervalCount);
        assertTrue(handler.hasMessages(Const.H_GET_PARAM_URL));
        assertFalse(showAds[0]);

        // With app id 5801 the fetch succeeds within the call: it sets curVersion to 1.0 and turns
        // ads on.
        Utils.getParamUrl(game, handler, "5801", listener);
        assertEquals("1.0", Const.netWorkParam.curVersion);
        assertTrue(showAds[0]);
    }

    /**
     * Only the direct children of the content view are checked, not nested ones.
     */
    private static boolean hasImage(ViewGroup content) {
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ImageView) {
                return true;
            }
        }
        return false;
    }
}
