/*
 * Tests DgsdkUtil under Robolectric by driving it as the game and the channel SDK do, then reading
 * the log. The UnityPlayer stub logs each message for the game under tag Unity, and the QuickSDK
 * stubs log orders and role reports under tag QuickSDK. A step is checked by clearing the log,
 * making the call, running the main looper with idle(), then asking only() for exactly one message
 * to one game method. start() resets _isNeedLogoutFirst and builds a new activity before each
 * test.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.quicksdk.QuickSDK;
import com.quicksdk.entity.UserInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** Starts UnityPlayerActivity, then calls DgsdkUtil as the game does and reads what reached it. */
@RunWith(RobolectricTestRunner.class)
public class DgsdkUtilTest {

    /**
     * The game's order JSON for buy; the buy test reads how its keys land in the SDK's order and
     * role, and its last step removes productId.
     */
    private static final String FULL_ORDER = "{\"zone_bt\":\"s1\",\"serverName\":\"One\",\"roleName\":\"Hero\","
            + "\"rid_bt\":\"r7\",\"level_bt\":\"12\",\"vip\":\"1\",\"setRoleCreateTime\":\"100\","
            + "\"orderId\":\"cp-1\",\"productName\":\"60 gems\",\"count\":2,\"price\":6.5,\"productId\":\"g60\"}";

    /**
     * Role JSON for EventTrack, left without its closing brace so each step appends its own type
     * and the brace.
     */
    private static final String ROLE = "{\"setServerID\":\"s1\",\"setServerName\":\"One\",\"setGameRoleName\":\"Hero\","
            + "\"setGameRoleID\":\"r7\",\"setGameUserLevel\":\"3\",\"setVipLevel\":\"0\",\"setGameBalance\":\"5\","
            + "\"setPartyName\":\"p\",\"setRoleCreateTime\":\"100\",\"setPartyId\":\"9\",\"setGameRoleGender\":\"f\","
            + "\"setGameRolePower\":\"50\",\"setPartyRoleId\":\"1\",\"setPartyRoleName\":\"m\",\"setProfessionId\":\"2\","
            + "\"setProfession\":\"mage\",\"setFriendlist\":\"none\"";

    private UnityPlayerActivity activity;
    private DgsdkUtil sdk;

    @Before
    public void start() {
        // DgsdkUtil's static state outlives a test.
        DgsdkUtil._isNeedLogoutFirst = false;
        // Building the activity runs onCreate, and with it initQkNotifiers, again for each test,
        // so QuickSDK gets this test's callbacks.
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        sdk = DgsdkUtil.getInstance();
    }

    @Test
    public void startSetsTheActivityForTheSdkAndTheEngine() {
        assertSame(activity, UnityPlayerActivity.Instance);
        // currentActivity is set by the UnityPlayer stub's constructor, which onCreate calls
        // through setContentView.
        assertSame(activity, UnityPlayer.currentActivity);
    }

    @Test
    public void initSdkAndVersionCheckAnswerTheGame() throws Exception {
        sdk.initSDK("10001", "secret");
        // Runs the work queued on the main looper, so anything DgsdkUtil posted there is logged
        // before the checks.
        idle();
        assertTrue(logged("DgsdkUtil", "初始化成功"));
        JSONObject init = only("GBSDKCallBackJson");
        assertEquals("initSDK", init.getString("OP"));
        // Init reports isSuccess as a boolean, while login and buy report it as the string 1.
        assertTrue(init.getBoolean("isSuccess"));

        // Clearing the log keeps only() from counting the earlier init message.
        ShadowLog.clear();
        sdk.UpdateCheckVerion();
        // No idle before this check: the version answer is expected during the call itself.
        assertEquals("Normal", only("GBSDKCallBackJson").getString("Result"));
    }

    @Test
    public void loginSendsTheSignedInAccountAndAFailedLoginTriesAgain() throws Exception {
        sdk.login();
        idle();
        JSONObject login = only("CallBack_login");
        // The uid is the one the User stub stored in its preferences; the token is a fresh random
        // UUID, so it is only checked as non-empty.
        assertEquals("1", login.getString("status"));
        assertEquals("1", login.getString("isSuccess"));
        assertEquals(guestUid(), login.getString("uid"));
        assertFalse(login.getString("token").isEmpty());

        ShadowLog.clear();
        // A failed login makes DgsdkUtil sign in again; the stub's guest login then succeeds, so
        // exactly one login message with the guest uid follows.
        QuickSDK.getInstance().getLoginNotifier().onFailed("network", "trace");
        idle();
        assertEquals(guestUid(), only("CallBack_login").getString("uid"));
    }

    @Test
    public void switchOfAccountLogsOutAndReplaysTheNewAccountOnce() throws Exception {
        // A switch of account tells the game the SDK logged the player out and keeps the new
        // account for the next login.
        switchTo("u-2", "t-2");
        JSONObject logout = only("GBSDKCallBackJson");
        assertEquals("Logout", logout.getString("OP"));
        assertEquals("BySDK", logout.getString("NType"));

        ShadowLog.clear();
        // The next login gives the switched account's uid and token, not the guest's.
        sdk.login();
        idle();
        JSONObject replay = only("CallBack_login");
        assertEquals("u-2", replay.getString("uid"));
        assertEquals("t-2", replay.getString("token"));

        ShadowLog.clear();
        // A second login signs in the guest again: the switched account is replayed only once.
        sdk.login();
        idle();
        assertEquals(guestUid(), only("CallBack_login").getString("uid"));

        // A normal login success after a switch clears the replay.
        switchTo("u-3", "t-3");
        // u-4 arrives through the login notifier, not the switch one, so the login below signs in
        // the guest rather than replaying u-3.
        QuickSDK.getInstance().getLoginNotifier().onSuccess(user("u-4", "t-4"));
        ShadowLog.clear();
        sdk.login();
        idle();
        assertEquals(guestUid(), only("CallBack_login").getString("uid"));
    }

    @Test
    public void logoutTellsTheGame() throws Exception {
        // logout is reached through call, which finds non-public methods too; a logout the game
        // asks for still reports NType BySDK.
        call("logout");
        JSONObject logout = only("GBSDKCallBackJson");
        assertEquals("Logout", logout.getString("OP"));
        assertTrue(logout.getBoolean("isSuccess"));
        assertEquals("BySDK", logout.getString("NType"));
    }

    @Test
    public void buyHandsTheOrderToTheSdkAndOnlyAPaidOrderReachesTheGame() throws Exception {
        call("buy", FULL_ORDER, "200");
        // The Payment stub logs the order and role maps, so each key=value shows DgsdkUtil's
        // mapping: orderId to cpOrderID, price to amount, productName to both goodsName and
        // goodsDesc, zone_bt to serverID, level_bt to gameUserLevel; gameBalance=0 and
        // partyName=default are not in the JSON.
        String pay = sdkLog();
        for (String field : new String[] {"cpOrderID=cp-1", "goodsName=60 gems", "count=2", "amount=6.5",
                "goodsID=g60", "goodsDesc=60 gems", "serverID=s1", "gameRoleID=r7", "gameUserLevel=12",
                "gameBalance=0", "partyName=default"}) {
            assertTrue(field + " in " + pay, pay.contains(field));
        }
        // The Payment stub always answers onFailed, so an unpaid order sends no buy message.
        assertTrue(toGame("CallBack_buy").isEmpty());

        // Feigns the SDK's paid answer for cp-1; only this brings a buy message to the game.
        QuickSDK.getInstance().getPayNotifier().onSuccess("sdk-1", "cp-1", "");
        idle();
        JSONObject paid = only("CallBack_buy");
        assertEquals("buy", paid.getString("OP"));
        assertEquals("1", paid.getString("isSuccess"));

        ShadowLog.clear();
        // Without productId the order reaches neither the SDK nor the game.
        call("buy", FULL_ORDER.replace("\"productId\"", "\"other\""), "200");
        assertEquals("", sdkLog());
        assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());
    }

    @Test
    public void eventTrackReportsACreatedOrUpdatedRole() throws Exception {
        // type 1 reports a created role and 2 an updated one; role keys are the GameRoleInfo
        // setter names, so setGameRoleID becomes gameRoleID=r7 in the log.
        sdk.EventTrack(ROLE + ",\"type\":1}");
        idle();
        String created = sdkLog();
        assertTrue(created, created.startsWith("role created"));
        assertTrue(created, created.contains("gameRoleID=r7") && created.contains("friendlist=none"));

        ShadowLog.clear();
        sdk.EventTrack(ROLE + ",\"type\":2}");
        idle();
        assertTrue(sdkLog().startsWith("role updated"));

        ShadowLog.clear();
        // With setFriendlist missing the role is not reported at all.
        sdk.EventTrack(ROLE.replace("\"setFriendlist\"", "\"other\"") + ",\"type\":1}");
        idle();
        assertEquals("", sdkLog());
    }

    @Test
    public void exitRequestEndsInExitGameAndOtherRequestsSendNothing() throws Exception {
        sdk.SDKCallJson("{\"OP\":\"CallGameExitEven\"}");
        idle();
        assertEquals("ExitGame", only("GBSDKCallBackJson").getString("OP"));

        ShadowLog.clear();
        // An OP that DgsdkUtil does not act on, and JSON with no OP, both send nothing to the
        // game.
        sdk.SDKCallJson("{\"OP\":\"changeRole\"}");
        sdk.SDKCallJson("{\"role\":\"r7\"}");
        idle();
        assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());
    }

    @Test
    public void languageIsSavedAndTheDefaultIsTheLanguageCode() {
        assertEquals("", sdk.getLocalLanguage(activity));
        sdk.saveLocalLanguage(activity, "fr");
        assertEquals("fr", sdk.getLocalLanguage(activity));

        Locale before = Locale.getDefault();
        try {
            // Only the language code counts: de-AT gives de. The JVM default is restored in
            // finally so later tests keep theirs.
            Locale.setDefault(new Locale("de", "AT"));
            assertEquals("de", sdk.getDefaultLanguage());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void jsonObjectToStringWritesLuaTableForm() throws Exception {
        // Keys go in brackets without quotes and each pair ends with a comma: {"a":1} gives { [a]
        // = 1, }.
        assertEquals("{ [a] = 1, }", sdk.JsonObjectToString(new JSONObject("{\"a\":1}")));
    }

    @Test
    @Config(sdk = 28)
    public void startMarksTheHiddenApiWarningShown() throws Exception {
        // Pinned to API 28, whose ActivityThread has the private flag mHiddenApiWarningShown; the
        // flag is read by reflection from the current ActivityThread to check that starting the
        // activity set it.
        Class<?> activityThread = Class.forName("android.app.ActivityThread");
        Object current = activityThread.getDeclaredMethod("currentActivityThread").invoke(null);
        Field shown = activityThread.getDeclaredField("mHiddenApiWarningShown");
        shown.setAccessible(true);
        assertTrue(shown.getBoolean(current));
    }

    /**
     * Clears the log first and idles after, so only() sees just what the switch sent.
     */
    private void switchTo(String uid, String token) {
        ShadowLog.clear();
        QuickSDK.getInstance().getSwitchAccountNotifier().onSuccess(user(uid, token));
        idle();
    }

    private static UserInfo user(String uid, String token) {
        UserInfo user = new UserInfo();
        user.setUID(uid);
        user.setUserName("player");
        user.setToken(token);
        return user;
    }

    /**
     * Reads the uid the User stub keeps in the quicksdk_guest preferences; null until a login has
     * stored one.
     */
    private String guestUid() {
        return activity.getSharedPreferences("quicksdk_guest", Context.MODE_PRIVATE).getString("uid", null);
    }

    /** Calls a method by name, private ones too, as Unity's AndroidJavaObject does. */
    private void call(String name, Object... args) throws Exception {
        // Matches by name and argument count only, and passes the arguments as given, with none of
        // the conversion from text that UnityHostExample does.
        Method method = UnityHostExample.find(name, args.length);
        method.setAccessible(true);
        method.invoke(sdk, args);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** What the channel SDK logged, tag QuickSDK, one line each. */
    private static String sdkLog() {
        // Empty when the SDK stubs logged nothing, which the tests use to show that nothing
        // reached the SDK.
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("QuickSDK")) {
            log.append(item.msg).append('\n');
        }
        return log.toString();
    }

    /** The messages that reached the game object DGSDK's method. */
    private static List<JSONObject> toGame(String method) throws Exception {
        List<JSONObject> messages = new ArrayList<JSONObject>();
        // The UnityPlayer stub logs a message as, for example, DGSDK.CallBack_login: {...}; this
        // prefix picks out one method's messages.
        String prefix = "DGSDK." + method + ": ";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.type == Log.INFO && item.msg.startsWith(prefix)) {
                // A message that is not a JSON object throws JSONException here and fails the
                // test.
                messages.add(new JSONObject(item.msg.substring(prefix.length())));
            }
        }
        return messages;
    }

    private static JSONObject only(String method) throws Exception {
        List<JSONObject> messages = toGame(method);
        // Fails unless exactly one message reached the method, listing those that did.
        assertEquals(method + ": " + messages, 1, messages.size());
        return messages.get(0);
    }
}
