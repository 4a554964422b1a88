/*
 * Toggles the VPN state through Host.vpn and checks three effects of each change: the event sent
 * to the script, the is_vpn super property on the app's ThinkingData instance, and what
 * VPNCheckUtil.isVPN reports. sentToScript accumulates, so the second check expects both the yes
 * and the no messages, in order.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cocos.game.util.VPNCheckUtil;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VpnChangeTest {

    @Test
    public void aVpnChangeTellsTheScriptAndSetsTheIsVpnSuperProperty() throws Exception {
        Host.launch();
        assertFalse(VPNCheckUtil.isVPN());

        Host.vpn(true);
        assertEquals(Arrays.asList("yes"), Host.sentToScript("onVpnChanged"));
        assertTrue(AppActivity.sThinkingAnalyticsSDK.getSuperProperties().getBoolean("is_vpn"));
        assertTrue(VPNCheckUtil.isVPN());

        Host.vpn(false);
        assertEquals(Arrays.asList("yes", "no"), Host.sentToScript("onVpnChanged"));
        assertFalse(AppActivity.sThinkingAnalyticsSDK.getSuperProperties().getBoolean("is_vpn"));
        assertFalse(VPNCheckUtil.isVPN());
    }
}
