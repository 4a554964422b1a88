// Stand-in for the Cocos engine's CocosActivity: a plain activity that registers itself with SDKWrapper.
package com.cocos.lib;

import android.app.Activity;
import android.os.Bundle;

import com.cocos.service.SDKWrapper;

public class CocosActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKWrapper.shared().init(this);
    }
}
