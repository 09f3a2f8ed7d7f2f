/*
 * Tests RealNameActivity, which asks the verification server whether the device is verified. It
 * finishes with result code 1 and a "message" extra of "true" or "false", plus "userAge" when the
 * answer is true. Each test sets a fresh ANDROID_ID so that verifications from earlier tests do
 * not carry over. fillInTheForm posts the same fields the vendor page would, after which the tests
 * expect that device to count as verified. runUntil waits up to the given milliseconds for
 * conditions that the activity reaches through background work.
 */
package com.mellevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.Settings;
import android.view.ViewGroup;

import com.mellevex.east2westsdk.Utils;
import com.mellevex.east2westsdk.util.X5WebView;
import com.zalronex.giveitup2.Host;
import com.zalronex.giveitup2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.Period;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class RealNameActivityTest {
    private String device;
    private GameServer server;
    private Host host;

    @Before
    public void startServer() throws Exception {
        server = GameServer.start();
        host = new Host();
        // nanoTime makes the device id different in each test.
        device = "dev" + System.nanoTime();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, device);
    }

    /** What the vendor's form page does once the player has filled it in. */
    private String fillInTheForm() {
        ContentValues form = new ContentValues();
        form.put("deviceNo", device);
        form.put("name", "Zhang San");
        form.put("idNo", "110101200001010018");
        Utils.httpPost("http://auth.sdkvendor.example:9090/verify.php", form);
        // The expected age is the number of whole years from the fixed birth day in this method to
        // today, and the activity must return it as userAge.
        return String.valueOf(Period.between(LocalDate.of(2000, 1, 1), LocalDate.now()).getYears());
    }

    private RealNameActivity startForResult() {
        return Robolectric.buildActivity(RealNameActivity.class, new Intent()).setup().get();
    }

    /** The form the screen shows once the server has answered that the device is not verified. */
    private X5WebView formShown(RealNameActivity screen) {
        ViewGroup parent = screen.findViewById(R.id.webView_realname);
        // The form view is added under webView_realname only after the server reports the device
        // as unverified, so its appearance shows which path was taken.
        assertTrue(host.runUntil(() -> parent.getChildCount() > 0, 10000));
        return (X5WebView) parent.getChildAt(0);
    }

    private void assertResult(RealNameActivity screen, String message) {
        assertTrue(host.runUntil(screen::isFinishing, 10000));
        assertEquals(1, shadowOf(screen).getResultCode());
        assertEquals(message, shadowOf(screen).getResultIntent().getStringExtra("message"));
    }

    @Test
    public void aVerifiedDeviceAnswersTrueWithItsAgeWithoutTheScreenWaitingForTheServer() {
        String age = fillInTheForm();
        RealNameActivity screen;
        // Starting the screen while the server's answer is held back proves that setup does not
        // wait for the server.
        synchronized (server) { // the server answers once this lets go
            screen = startForResult();
            assertFalse(screen.isFinishing());
        }
        assertResult(screen, "true");
        assertEquals(age, shadowOf(screen).getResultIntent().getStringExtra("userAge"));
    }

    @Test
    public void anUnverifiedDeviceGetsTheFormAndAnswersTrueOnceItIsDone() {
        RealNameActivity screen = startForResult();
        X5WebView form = formShown(screen);
        assertFalse(screen.isFinishing());
        // The form page must not be allowed to read local files.
        assertFalse(form.getSettings().getAllowFileAccess());
        // The form URL carries sku 5801 and this test's device number.
        assertEquals("http://auth.sdkvendor.example:9090/index.html?sku=5801&deviceNo=" + device, form.getUrl());

        String age = fillInTheForm();
        // Reporting success from the page must lead to a true result that carries the age posted
        // just before.
        screen.toNews("success");
        assertResult(screen, "true");
        assertEquals(age, shadowOf(screen).getResultIntent().getStringExtra("userAge"));
    }

    @Test
    public void backOnTheFormAnswersFalse() {
        RealNameActivity screen = startForResult();
        formShown(screen);
        // Pressing back while the form is shown must finish with "false".
        screen.onBackPressed();
        assertResult(screen, "false");
    }

    @Test
    public void anAnswerThatIsNotJsonAnswersFalse() {
        // With an empty device id, the server's answer is expected not to parse as JSON, and the
        // screen must then finish with "false".
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "");
        assertResult(startForResult(), "false");
    }
}
