/*
 * Tests the login and purchase flows of MainActivity against OperateCenter, whose login failure
 * and recharge answer each test sets. Results are read from the messages the game sends to its
 * engine through Host.sent and from OperateCenter's log lines. Before each test, login succeeds
 * and a recharge is answered unpaid with code 1; tests change these settings and then poll with
 * runUntil. A purchase is checked by product index in puchaseSucess or purchaseFail, and by the
 * recharge log line that carries the server's latest trade number.
 */
package com.mellevex.unitygame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalronex.giveitup2.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import cn.m4399.operate.OperateCenter;
import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class AccountAndPurchaseTest {
    private GameServer server;
    private Host host;
    private MainActivity game;

    @Before
    public void launch() throws Exception {
        server = GameServer.start();
        OperateCenter.setLoginFailure(0);
        // This default answer makes a purchase fail, which anUnpaidOrUnknownPurchaseFails relies
        // on.
        OperateCenter.setRechargeAnswer(false, 1);
        host = new Host();
        game = (MainActivity) host.launch();
    }

    private boolean received(String method, String value) {
        // Allows 20 s, because a purchase has to create a server order and then recharge before
        // any answer arrives.
        return host.runUntil(() -> Host.sent(method).contains(value), 20000);
    }

    private long logins(String text) {
        // Counts OperateCenter's log lines that contain the text, such as "login fails 7" once for
        // each failed attempt.
        return ShadowLog.getLogsForTag("OperateCenter").stream().filter(l -> l.msg.contains(text)).count();
    }

    @Test
    public void loginSendsTheUser() {
        game.Login();
        assertTrue(host.runUntil(() -> !Host.sent("LoginCallBack").isEmpty(), 10000));
        String user = Host.sent("LoginCallBack").get(0);
        // The LoginCallBack payload is JSON with PlayerUid and PlayerName fields.
        assertTrue(user.contains("\"PlayerUid\":\"40001\""));
        assertTrue(user.contains("\"PlayerName\":\"player40001\""));
    }

    @Test
    public void aFailedLoginShowsItsMessageAndAsksAgain() {
        OperateCenter.setLoginFailure(7);
        game.Login();
        assertTrue(host.runUntil(() -> "请先完成登录，方可进入游戏！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // At least two failed attempts show that the game retries the login by itself after a
        // failure, without sending any callback.
        assertTrue(host.runUntil(() -> logins("login fails 7") >= 2, 10000));
        assertTrue(Host.sent("LoginCallBack").isEmpty());

        OperateCenter.setLoginFailure(0);
        // Once failures stop, a pending retry must succeed without another Login call.
        assertTrue(host.runUntil(() -> !Host.sent("LoginCallBack").isEmpty(), 10000));
        // the game's own retry timers (1.5 s, then 8 s for a logged-in user) run out here, not in the next test
        host.runUntil(() -> false, 10000);
        int before = Host.sent("LoginCallBack").size();
        // After the timers have run out, a fresh logout and login must still send the user again.
        game.Logout();
        game.Login();
        assertTrue(host.runUntil(() -> Host.sent("LoginCallBack").size() > before, 20000));
    }

    @Test
    public void loginAfterLogoutSendsTheUserAgain() {
        game.Login();
        assertTrue(host.runUntil(() -> Host.sent("LoginCallBack").size() == 1, 10000));
        game.Logout();
        game.Login();
        // The second login, after Logout, must send the user a second time.
        assertTrue(host.runUntil(() -> Host.sent("LoginCallBack").size() == 2, 20000));
    }

    @Test
    public void aLoginAskedForAgainWhileOneIsAnsweredLetsTheNextActionsRun() {
        game.Login();
        assertTrue(host.runUntil(() -> Host.sent("LoginCallBack").size() == 1, 10000));
        // Two more Login calls made right after an answer must produce exactly one more callback,
        // and the purchase that follows proves the login state is not stuck.
        game.Login();
        game.Login();
        assertTrue(host.runUntil(() -> Host.sent("LoginCallBack").size() == 2, 20000));
        OperateCenter.setRechargeAnswer(true, 9000);
        game.purchaseProduct("2");
        assertTrue(received("puchaseSucess", "2"));
    }

    @Test
    public void eachFormOfPurchaseIsPaidWithTheServersOrder() {
        OperateCenter.setRechargeAnswer(true, 9000);
        game.purchaseProduct("1");
        assertTrue(received("puchaseSucess", "1"));
        // The one-argument form takes the price and name from the product list: product 1 is
        // recharged as 6 with the name "60 diamonds".
        assertTrue(Host.logged("OperateCenter", "recharge 6 " + server.lastTradeNo() + " 60 diamonds"));

        // The recharge amount comes from the price passed in, here 30.
        game.purchaseProduct("2", "300 diamonds", "30");
        assertTrue(received("puchaseSucess", "2"));
        assertTrue(Host.logged("OperateCenter", "recharge 30 " + server.lastTradeNo()));

        // The seven-argument form with empty extra strings must also succeed.
        game.purchaseProduct("3", "remove ads", "12", "", "", "", "");
        assertTrue(received("puchaseSucess", "3"));
        assertTrue(Host.logged("OperateCenter", "recharge 12 " + server.lastTradeNo()));
        assertTrue(Host.sent("purchaseFail").isEmpty());
    }

    @Test
    public void anUnpaidOrUnknownPurchaseFails() {
        game.purchaseProduct("1");
        assertTrue(received("purchaseFail", "1"));

        String lastOrder = server.lastTradeNo();
        game.purchaseProduct("99");
        assertTrue(received("purchaseFail", "99"));
        // An unknown index fails before any order is created, so the latest trade number stays the
        // same.
        assertEquals(lastOrder, server.lastTradeNo());
        assertTrue(Host.sent("puchaseSucess").isEmpty());
    }

    @Test
    public void aPaymentLeftWithoutAnswerIsAskedForWhenTheGameComesBack() {
        // With the recharge held, no answer arrives and the order stays in the pending list.
        OperateCenter.holdRecharge();
        game.purchaseProduct("1");
        assertTrue(host.runUntil(() -> Host.logged("OperateCenter", "recharge"), 10000));
        String order = server.lastTradeNo();
        server.markPaid(order);
        assertTrue(pendingOrders().contains(order));

        // Pausing and resuming the game makes it check the pending orders; the order now marked
        // paid is delivered and removed from the list.
        host.pauseAndResume();
        assertTrue(received("puchaseSucess", "1"));
        assertFalse(pendingOrders().contains(order));
    }

    private String pendingOrders() {
        // Pending orders are kept in the "pay_request_ids" preferences under
        // UN_CHECK_PAY_REQUEST_IDS.
        return game.getSharedPreferences("pay_request_ids", 0).getString("UN_CHECK_PAY_REQUEST_IDS", "");
    }

    @Test
    public void aPendingPaidOrderIsDeliveredAfterAProcessingAnswer() {
        // An answer of 9002 reports failure to the game but keeps the order. Once the server marks
        // it paid, the next purchase flow is expected to deliver it through payCheckSucess for
        // product 1.
        OperateCenter.setRechargeAnswer(true, 9002);
        game.purchaseProduct("1");
        assertTrue(received("purchaseFail", "1"));
        server.markPaid(server.lastTradeNo());

        game.purchaseProduct("2");
        assertTrue(received("purchaseFail", "2"));
        assertTrue(received("payCheckSucess", "1"));
    }
}
