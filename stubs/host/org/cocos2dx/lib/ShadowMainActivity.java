/*
 * Stand-in for the game engine's native side of www.xdsw.Aoe.MainActivity (libwar and the cocos2d-x libraries):
 * a Robolectric shadow, listed in robolectric.properties, that answers MainActivity's native methods. It keeps
 * what MainActivity told the engine, in call order, and answers GetID with a player id.
 */
package org.cocos2dx.lib;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import www.xdsw.Aoe.MainActivity;

@Implements(MainActivity.class)
public class ShadowMainActivity extends ShadowActivity {
    public static final int PLAYER_ID = 10086;

    private static final List<String> told = new CopyOnWriteArrayList<>();

    /** What MainActivity told the engine, such as "SetQuDaoCode(4)". */
    public static List<String> told() {
        return Collections.unmodifiableList(told);
    }

    /** Forgets what was told: custom shadows get no reset from Robolectric between tests. */
    public static void reset() {
        told.clear();
    }

    private static void tell(String name, Object... args) {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            call.append(i == 0 ? "" : ", ").append(args[i]);
        }
        told.add(call.append(')').toString());
    }

    @Implementation protected static void SetUID(String strUID) { tell("SetUID", strUID); }
    @Implementation protected static void SetUUID(String strUUID) { tell("SetUUID", strUUID); }
    @Implementation protected static void SetUUID1(String strUUID) { tell("SetUUID1", strUUID); }
    @Implementation protected static void SetUUID2(String strUUID) { tell("SetUUID2", strUUID); }
    @Implementation protected static void SetSDKLogin(int nLogin) { tell("SetSDKLogin", nLogin); }
    @Implementation protected static void SetSDKLoginStep(int nStep) { tell("SetSDKLoginStep", nStep); }
    @Implementation protected static void SetDaiLiCode(int nCode) { tell("SetDaiLiCode", nCode); }
    @Implementation protected static void SetQuDaoCode(int nCode) { tell("SetQuDaoCode", nCode); }
    @Implementation protected static void SetVersion(int nVersion) { tell("SetVersion", nVersion); }
    @Implementation protected static void SetPriceType(int nType) { tell("SetPriceType", nType); }
    @Implementation protected static void SetCommandType(int nType) { tell("SetCommandType", nType); }
    @Implementation protected static void SetBuyLab3(String str) { tell("SetBuyLab3", str); }
    @Implementation protected static void SetBuy3BtnShow(int nShow) { tell("SetBuy3BtnShow", nShow); }
    @Implementation protected static void SetShowBuy23(int nShow) { tell("SetShowBuy23", nShow); }
    @Implementation protected static void SetBuyGem3Show(int nShow) { tell("SetBuyGem3Show", nShow); }
    @Implementation protected static int GetID() { return PLAYER_ID; }
    @Implementation protected static void ClearPlayerId() { tell("ClearPlayerId"); }
    @Implementation protected static void SetLocale(String lang, String country) { tell("SetLocale", lang, country); }

    @Implementation
    protected static void SetScreenSize(float w1, float h1, float w2, float h2) {
        tell("SetScreenSize", w1, h1, w2, h2);
    }
}
