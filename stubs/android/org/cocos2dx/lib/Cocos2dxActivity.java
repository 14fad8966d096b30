/*
 * Stand-in for the cocos2d-x engine's activity (org.cocos2dx.lib): no engine, no GL view, only the members that
 * MainActivity calls. Its native side is answered under Robolectric by stubs/host's ShadowMainActivity.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }
}
