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

    @Before
    public void startServer() throws Exception {
        GameServer.start();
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
        return String.valueOf(Period.between(LocalDate.of(2000, 1, 1), LocalDate.now()).getYears());
    }

    private RealNameActivity startForResult() {
        return Robolectric.buildActivity(RealNameActivity.class, new Intent()).setup().get();
    }

    private void assertResult(RealNameActivity screen, String message) {
        assertTrue(screen.isFinishing());
        assertEquals(1, shadowOf(screen).getResultCode());
        assertEquals(message, shadowOf(screen).getResultIntent().getStringExtra("message"));
    }

    @Test
    public void aVerifiedDeviceAnswersTrueWithItsAgeAtOnce() {
        String age = fillInTheForm();
        RealNameActivity screen = startForResult();
        assertResult(screen, "true");
        assertEquals(age, shadowOf(screen).getResultIntent().getStringExtra("userAge"));
    }

    @Test
    public void anUnverifiedDeviceGetsTheFormAndAnswersTrueOnceItIsDone() {
        RealNameActivity screen = startForResult();
        assertFalse(screen.isFinishing());
        ViewGroup parent = screen.findViewById(R.id.webView_realname);
        X5WebView form = (X5WebView) parent.getChildAt(0);
        assertEquals("http://auth.sdkvendor.example:9090/index.html?sku=5801&deviceNo=" + device, form.getUrl());

        String age = fillInTheForm();
        screen.toNews("success");
        assertResult(screen, "true");
        assertEquals(age, shadowOf(screen).getResultIntent().getStringExtra("userAge"));
    }

    @Test
    public void backOnTheFormAnswersFalse() {
        RealNameActivity screen = startForResult();
        screen.onBackPressed();
        assertResult(screen, "false");
    }

    @Test
    public void anAnswerThatIsNotJsonAnswersFalse() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "");
        assertResult(startForResult(), "false");
    }
}
