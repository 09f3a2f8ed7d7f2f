/*
 * Checks WXEntryActivity, the screen that WeChat starts with its answer. Each answer's error code
 * reaches the game as one ShareResult message, and the screen finishes itself. The screen is built
 * with Robolectric directly, with no Host, and the results are read back through Host.sent.
 */
package com.zalronex.giveitup2.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalronex.giveitup2.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /** The intent the WeChat app starts the screen with, carrying its answer's error code. */
    private static Intent answer(int errCode) {
        return new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra(WXAPIFactory.EXTRA_ERRCODE, errCode);
    }

    @Test
    public void eachAnswerGivesItsShareResultAndFinishes() {
        // The test expects ShareResult values in this order: 0 for ERR_OK, 1 for user cancel, 2
        // for auth denied and 3 for a failed send.
        int[] codes = {BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL,
                BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_SENT_FAILED};
        for (int code : codes) {
            WXEntryActivity screen = Robolectric.buildActivity(WXEntryActivity.class, answer(code)).setup().get();
            // The screen must already be finishing after setup, with no looper run.
            assertTrue(screen.isFinishing());
        }
        // Robolectric clears ShadowLog between tests, so only this test's four answers are read
        // back.
        assertEquals(Arrays.asList("0", "1", "2", "3"), Host.sent("ShareResult"));
    }

    @Test
    public void aNewerAnswerIsHandledTheSameWay() {
        ActivityController<WXEntryActivity> screen = Robolectric.buildActivity(WXEntryActivity.class, answer(BaseResp.ErrCode.ERR_OK)).setup();
        // newIntent delivers the second answer to the same screen through onNewIntent, which sends
        // a second ShareResult.
        screen.newIntent(answer(BaseResp.ErrCode.ERR_USER_CANCEL));
        assertEquals(Arrays.asList("0", "1"), Host.sent("ShareResult"));
        assertTrue(Host.logged("E2WApp", "[WXEntryActivity]->onNewIntent"));
    }
}
