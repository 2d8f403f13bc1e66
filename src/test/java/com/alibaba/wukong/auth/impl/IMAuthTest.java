/*
 * Checks three IM auth rules, driven through IMManager and AuthService. A login started while
 * another is still running is refused. A kick-out that reports 401 leads to a refreshed, online
 * token. Logout wipes the stored session so auto-login cannot bring it back. Each test begins with
 * a restarted process, so no login state carries over from earlier tests. Asynchronous callbacks
 * report through two-slot arrays: slot 0 becomes "done" when the call answers, and slot 1 holds
 * the error code, or stays null on success.
 */
package com.alibaba.wukong.auth.impl;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.auth.AuthService;
import com.alibaba.wukong.idl.auth.server.OAuthServer;
import com.selrovel.protocol.android.LWP;
import com.zenbelor.guaiguai.AppDriver;
import com.zenbelor.guaiguai.business.IMManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The auth module's state rules, as the app signs in through IMManager. */
@RunWith(RobolectricTestRunner.class)
public class IMAuthTest {

    private static final long OPEN_ID = 50003;

    private final AppDriver app = new AppDriver();

    /** The IM module's state lives on in the JVM across tests: each test starts as a new process. */
    @Before
    public void newProcess() {
        // Replaces the AuthService singleton and reruns the application's onCreate. Stored
        // preferences and the server's state survive this.
        app.restartProcess();
    }

    @Test
    public void aSecondLoginWhileOneRunsIsRefusedAndTheFirstGoesOn() {
        String[] first = AppDriver.imLogin(AppDriver.imInfo(OPEN_ID));
        // Issued before the first login has answered, so the first is still running and this one
        // should be refused with code "100".
        String[] second = AppDriver.imLogin(AppDriver.imInfo(OPEN_ID));
        await(first);
        await(second);
        assertEquals("100", second[1]);
        assertNull(first[1]);
        assertTrue(IMManager.getInstance().isLogin());
        // once it has finished, the next login runs
        assertNull(await(AppDriver.imLogin(AppDriver.imInfo(OPEN_ID)))[1]);
    }

    @Test
    public void anUnauthorizedTokenIsRefreshedAndTheSessionGoesOn() {
        assertNull(await(AppDriver.imLogin(AppDriver.imInfo(OPEN_ID)))[1]);
        String expired = PrefsTools.getInstance().getToken().accessToken;
        // From here the server rejects the stored access token, so the next kickout reports "401".
        OAuthServer.getInstance().expireAccessTokens(OPEN_ID);

        String[] kick = kick();
        assertEquals("401", await(kick)[1]);
        // Polls for up to 5 s of real time until the stored token differs from the expired one.
        assertTrue(app.waitFor(() -> !expired.equals(PrefsTools.getInstance().getToken().accessToken), 5000));
        String fresh = PrefsTools.getInstance().getToken().accessToken;
        assertTrue(app.waitFor(() -> OAuthServer.getInstance().onlineOpenId(fresh) == OPEN_ID, 5000));
        assertTrue(IMManager.getInstance().isLogin());
        assertNull("the refreshed token is taken", await(kick())[1]);
    }

    @Test
    public void logoutClearsTheStoredSessionSoItCannotBeResumed() {
        assertNull(await(AppDriver.imLogin(AppDriver.imInfo(OPEN_ID)))[1]);
        String token = PrefsTools.getInstance().getToken().accessToken;

        IMManager.getInstance().logout();
        assertNull(PrefsTools.getInstance().getToken());
        assertNull(AuthService.getInstance().latestAuthInfo());
        // A result of 0 means the server has no open id online for that token.
        assertEquals(0, OAuthServer.getInstance().onlineOpenId(token));
        assertFalse(LWP.isRegistered());

        AuthService.getInstance().autoLogin(OPEN_ID);
        // Gives any asynchronous auto-login attempt 300 ms to run before the check below.
        app.settle(300);
        assertFalse(IMManager.getInstance().isLogin());
    }


    /**
     * Calls kickout with 0 and an empty reason, using the same [done, code] result convention as
     * imLogin; progress callbacks are ignored.
     */
    private static String[] kick() {
        final String[] result = new String[2];
        AuthService.getInstance().kickout(0, "", new Callback<Void>() {
            @Override
            public void onSuccess(Void v) {
                result[0] = "done";
            }

            @Override
            public void onException(String code, String reason) {
                result[1] = code;
                result[0] = "done";
            }

            @Override
            public void onProgress(Void data, int progress) {
            }
        });
        return result;
    }

    /**
     * Fails the test unless slot 0 is set within 5 s, and returns the same array so callers can
     * read slot 1 inline.
     */
    private String[] await(String[] result) {
        assertTrue(app.waitFor(() -> result[0] != null, 5000));
        return result;
    }
}
