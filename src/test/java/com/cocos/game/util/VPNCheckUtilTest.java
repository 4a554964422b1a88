/*
 * Checks, under Robolectric with a plain Application, that VPNCheckUtil.isVPN answers true once
 * MagBase is initialized and Host.vpn(true) has been called.
 */
package com.cocos.game.util;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brarinex.base.MagBase;
import com.cocos.game.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VPNCheckUtilTest {

    // isVPN() checks once per process, so one test here.
    @Test
    public void isVpnSeesTheActiveNetworksVpnTransport() {
        MagBase.initialize(RuntimeEnvironment.getApplication(), "MagnetApp", "google", null);
        // This has to come before the first isVPN call, because the result is settled once per
        // process and a later change would not be seen.
        Host.vpn(true);

        assertTrue(VPNCheckUtil.isVPN());
    }
}
