/*
 * Two Robolectric tests drive the launch screen through AppDriver. In the first, the login button
 * must be absent until one second has passed and must then open LoginActivity. In the second, a
 * back press after that delay must leave no activity at all.
 */
package com.zenbelor.guaiguai.ui;

import com.zenbelor.guaiguai.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest {

    @Test
    public void splashShowsLoginButtonAfterOneSecondAndOpensLogin() {
        AppDriver app = new AppDriver();
        app.launchLauncher(null);
        // This check runs before waitMs, so a button that shows up without the delay fails the
        // test.
        assertNull("no button before the delay", app.find("logo_login_btn"));
        app.waitMs(1000);
        app.click("logo_login_btn");
        assertEquals(LoginActivity.class, app.top().getClass());
    }

    @Test
    public void backOnSplashLeavesTheApp() {
        AppDriver app = new AppDriver();
        app.launchLauncher(null);
        app.waitMs(1000);
        app.back();
        assertTrue(app.isEmpty());
    }
}
