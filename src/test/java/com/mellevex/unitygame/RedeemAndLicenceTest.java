/*
 * Tests redeem codes, the licence and signature checks, exit, the native popup and the device info
 * of MainActivity, each on a fresh launch with GameServer running. redeem opens the code dialog,
 * types a code and presses the positive button. Results are read back from the messages sent to
 * the game and from the latest toast. Each dialog is found as ShadowAlertDialog's latest one,
 * which is why that record is reset before each dialog is opened: otherwise dialogShown could
 * return an earlier dialog.
 */
package com.mellevex.unitygame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.zalronex.giveitup2.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import cn.m4399.operate.OperateCenter;
import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class RedeemAndLicenceTest {
    private Host host;
    private MainActivity game;

    @Before
    public void launch() throws Exception {
        GameServer.start();
        // OperateCenter keeps its login failure code in a static field, so it is set back to 0
        // (logins succeed) before each launch.
        OperateCenter.setLoginFailure(0);
        host = new Host();
        game = (MainActivity) host.launch();
    }

    /**
     * Waits up to 10 s until the latest dialog exists and is showing; if that dialog was already
     * closed, the wait runs out and the assertion fails.
     */
    private AlertDialog dialogShown() {
        assertTrue(host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000));
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private void redeem(String code) {
        ShadowAlertDialog.reset();
        game.Exchange();
        AlertDialog dialog = dialogShown();
        ((EditText) shadowOf(dialog).getView()).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aRedeemCodeGivesItsItemsOnce() {
        redeem("GIFT100");
        // A successful redeem sends item and amount to the game as one value, here diamond,100.
        assertTrue(host.runUntil(() -> Host.sent("ExchangeSuccess").contains("diamond,100"), 10000));

        redeem("GIFT100");
        // A second use of the same code is answered with error 1003 in a toast, and no second
        // ExchangeSuccess is sent.
        assertTrue(host.runUntil(() -> "兑换失败！ errcode：1003  errMsg:code already used".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(1, Host.sent("ExchangeSuccess").size());
    }

    @Test
    public void aCodeWhoseAmountIsNotANumberAnswersFailure() {
        redeem("SKIN");
        // The code's amount cannot be parsed, so the game shows error -1001 and sends nothing.
        assertTrue(host.runUntil(() -> "兑换失败！ errcode：-1001  errMsg:json err".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(Host.sent("ExchangeSuccess").isEmpty());
    }

    @Test
    public void cancellingTheCodeDialogRedeemsNothing() {
        game.Exchange();
        AlertDialog dialog = dialogShown();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs a full second so that any late answer would have arrived before the checks.
        host.runUntil(() -> false, 1000);
        assertFalse(dialog.isShowing());
        assertTrue(Host.sent("ExchangeSuccess").isEmpty());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void licenceCheckAnswersAndLetsALaterLoginRun() {
        game.CheckLience();
        // Login is called right after the licence check without waiting for it; OperateCenter
        // answers a login 300 ms later on the main looper.
        game.Login();
        assertTrue(host.runUntil(() -> Host.sent("CheckLienceBack").contains("sucess"), 10000));
        assertTrue(host.runUntil(() -> !Host.sent("LoginCallBack").isEmpty(), 10000));
    }

    @Test
    public void exitGameFinishesWhenTheChannelSaysQuit() {
        // OperateCenter's quit check posts a quit answer of true, on which the game finishes its
        // activity.
        game.ExitGame();
        assertTrue(host.runUntil(() -> game.isFinishing(), 5000));
    }

    /**
     * A label of nil hides its button. The returned value is the one new PopupActionBack message,
     * and exactly one new message is required.
     */
    private String popupAnswer(String third, String second, int button) {
        ShadowAlertDialog.reset();
        int before = Host.sent("PopupActionBack").size();
        game.AndroidActionPopup("title", "message", "one", second, third);
        AlertDialog dialog = dialogShown();
        if (third.equals("nil")) {
            assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        }
        dialog.getButton(button).performClick();
        assertTrue(host.runUntil(() -> Host.sent("PopupActionBack").size() > before, 2000));
        assertEquals(before + 1, Host.sent("PopupActionBack").size());
        return Host.sent("PopupActionBack").get(before);
    }

    @Test
    public void eachPopupButtonAnswersItsNumberOnce() {
        // The negative button answers 3, the neutral 2 and the positive 1; with the third label
        // nil, the negative button must be hidden.
        assertEquals("3", popupAnswer("three", "two", DialogInterface.BUTTON_NEGATIVE));
        assertEquals("2", popupAnswer("nil", "two", DialogInterface.BUTTON_NEUTRAL));
        assertEquals("1", popupAnswer("nil", "nil", DialogInterface.BUTTON_POSITIVE));
    }

    private void signThePackage() throws Exception {
        // Robolectric's package manager lets the test give the installed package a fixed signature
        // for CheckMD5 to read.
        PackageInfo info = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName());
        info.signatures = new Signature[]{new Signature("30820122300d06092a864886f70d0101")};
    }

    private void checkFailsAndTheDialogEndsTheGame(int button) {
        AlertDialog dialog = dialogShown();
        // Both failure paths show the same message, and either dialog button then ends the game.
        assertEquals("游戏检测异常,请退出游戏", shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        assertTrue(host.runUntil(() -> game.isFinishing(), 2000));
    }

    @Test
    public void signatureCheckRefusesWhenItsServerCannotBeReached() throws Exception {
        signThePackage();
        ShadowAlertDialog.reset();
        // The network is left as Robolectric provides it here, so the refusal comes from the
        // check's own request, not from a missing connection.
        game.CheckMD5();
        checkFailsAndTheDialogEndsTheGame(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void signatureCheckRefusesWithoutANetwork() throws Exception {
        signThePackage();
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, CheckMD5 refuses too; this test presses the negative button
        // instead.
        shadowOf(cm).setActiveNetworkInfo(null);
        ShadowAlertDialog.reset();
        game.CheckMD5();
        checkFailsAndTheDialogEndsTheGame(DialogInterface.BUTTON_NEGATIVE);
    }

    @Test
    public void deviceChannelVersionAndMessage() {
        // Robolectric's Settings.Secure lets the test fix ANDROID_ID, which GetDeviceID must
        // return unchanged.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        assertEquals("a1b2c3d4", game.GetDeviceID());
        assertEquals("4399", game.getChannelID());
        assertEquals("1.0", game.getVersion());
        game.Message("hello");
        // A short run of the looper lets a toast that is shown from a posted task appear before it
        // is read.
        host.runUntil(() -> false, 200);
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }
}
