package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.adjust.sdk.Adjust;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchGathersConsentAndOpensTheGameWithTheLaunchExtras() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.putExtra("from", "test");

        Host.launch(intent);

        assertTrue(Host.top() instanceof AppActivity);
        assertEquals("test", Host.top().getIntent().getStringExtra("from"));
        assertTrue(GameApplication.isFacebookInited);
        System.out.println(java.util.Arrays.toString(GameApplication.umpEAAFlags));
        System.out.println(Adjust.getRecords());
    }
}
