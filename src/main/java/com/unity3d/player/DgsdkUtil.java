/*
 * Connects a Unity game to the QuickSDK channel SDK on Android. Calls from Unity, such as login,
 * buy, EventTrack and SDKCallJson, are posted to the UI thread and passed on to the SDK's Sdk,
 * User and Payment singletons. The notifiers registered in initQkNotifiers turn SDK results back
 * into UnitySendMessage calls. The static _isNeedLogoutFirst flag and CheckSDKLoginmap carry an
 * account switch over to the next login call. The switch notifier stores the new user and reports
 * a logout, and login then replays the stored map instead of opening the SDK login.
 */
package com.unity3d.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DgsdkUtil {

    /**
     * Shared instance, created on the first getInstance call; later calls return the same object.
     */
    static DgsdkUtil mInstance;
    /**
     * Passed with ProductKey to Sdk.init by initSDKFun.
     */
    static String ProductCode = "YOUR_PRODUCT_CODE";
    static String ProductKey = "YOUR_PRODUCT_KEY";
    static String TAG = "DgsdkUtil";

    /**
     * Name of the Unity GameObject that receives messages from UnitySendMessage(JSONObject),
     * callBack and the login notifier.
     */
    static String back_obj_name = "DGSDK";
    /**
     * Set by a successful account switch and cleared by a normal login success or by login() after
     * a replay; while true, the next login() answers from CheckSDKLoginmap without opening the SDK
     * login.
     */
    static Boolean _isNeedLogoutFirst = false;
    /**
     * Login result saved by the switch-account notifier (status, isSuccess, uid, token) for
     * login() to replay; each switch replaces the whole map rather than merging into it.
     */
    static HashMap<String, String> CheckSDKLoginmap = new HashMap<String, String>();

    public static DgsdkUtil getInstance() {
        if (mInstance == null) {
            mInstance = new DgsdkUtil();
        }
        return mInstance;
    }

    /**
     * Called by both the logout and the switch-account notifiers; after a switch, the next login()
     * call replays the saved account instead of logging in again.
     */
    public void SendLogout() {
        try {
            JSONObject root = new JSONObject();
            root.put("OP", "Logout");
            root.put("isSuccess", true);
            root.put("NType", "BySDK");
            UnitySendMessage(root);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers one listener per SDK event by chaining the setters on the QuickSDK singleton.
     * Successful login, logout, switch, payment and exit are reported to Unity. Cancels and most
     * failures are only logged, but a login failure starts a new login.
     */
    public void initQkNotifiers() {
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "初始化成功");
            }

            @Override
            public void onFailed(String errorMsg, String trace) {
                Log.e(TAG, "初始化失败:" + errorMsg);
            }
        }).setLoginNotifier(new LoginNotifier() {
            @Override
            public void onSuccess(UserInfo data) {
                // Clears any pending replay, so a later login() goes to the SDK instead of
                // returning an older switched account.
                _isNeedLogoutFirst = false;
                if (data != null) {
                    Log.e(TAG, "登陆成功\n\r"
                            + "UserID:  " + data.getUID() + "\n\r"
                            + "UserName:  " + data.getUserName());
                    // Values are the strings "1", not numbers, giving Unity JSON such as
                    // {"status":"1","isSuccess":"1","uid":...,"token":...}; it goes to
                    // CallBack_login rather than to the generic GBSDKCallBackJson method.
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("status", "1");
                    map.put("isSuccess", "1");
                    map.put("uid", data.getUID());
                    map.put("token", data.getToken());

                    UnityPlayer.UnitySendMessage(back_obj_name, "CallBack_login",
                            mapJsonString(map));
                }
            }

            @Override
            public void onCancel() {
                Log.e(TAG, "取消登陆");
            }

            @Override
            public void onFailed(String errorMsg, String trace) {
                Log.e(TAG, "登陆失败::" + errorMsg);
                //重试
                login();
            }
        }).setLogoutNotifier(new LogoutNotifier() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "注销成功");
                SendLogout();
            }

            @Override
            public void onFailed(String errorMsg, String trace) {
                Log.e(TAG, "注销失败:" + errorMsg);
            }
        }).setSwitchAccountNotifier(new SwitchAccountNotifier() {
            @Override
            public void onSuccess(UserInfo data) {
                if (data != null) {
                    // Raised only with data, so a switch that reports none never replays an older
                    // saved map.
                    _isNeedLogoutFirst = true;
                    Log.e(TAG, "切换账号成功\n\r"
                            + "UserID:  " + data.getUID() + "\n\r"
                            + "UserName:  " + data.getUserName());
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("status", "1");
                    map.put("isSuccess", "1");
                    map.put("uid", data.getUID());
                    map.put("token", data.getToken());
                    // Stores the switched user instead of sending it now: Unity first receives a
                    // logout, then gets this map on its next login() call.
                    CheckSDKLoginmap = map;
                    SendLogout();
                }
            }

            @Override
            public void onFailed(String errorMsg, String trace) {
                Log.e(TAG, "切换账号失败:" + errorMsg);
            }

            @Override
            public void onCancel() {
                Log.e(TAG, "取消切换账号");
            }
        }).setPayNotifier(new PayNotifier() {
            @Override
            public void onSuccess(String orderID, String cpOrder, String extrasParams) {
                Log.e(TAG, "支付成功，sdkOrderID:" + orderID + ",cpOrderID:" + cpOrder);
                try {
                    Log.d(TAG, "支付成功！！");
                    // The payload only signals success; the SDK and game order IDs are logged but
                    // not passed to Unity. isSuccess is the string "1" here, while initSDK and
                    // SendLogout send boolean true.
                    final JSONObject jsonObject = new JSONObject();
                    jsonObject.put("OP", "buy");
                    jsonObject.put("isSuccess", "1");

                    // The target object is written out as "DGSDK", which equals the initial value
                    // of back_obj_name.
                    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            UnityPlayer.UnitySendMessage("DGSDK", "CallBack_buy", jsonObject.toString());
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel(String orderID) {
                Log.e(TAG, "支付取消，cpOrderID:" + orderID);
            }

            @Override
            public void onFailed(String orderID, String errorMsg, String trace) {
                Log.e(TAG, "支付失败:pay failed,cpOrderID:" + orderID + ",message:" + errorMsg);
            }
        }).setExitNotifier(new ExitNotifier() {
            @Override
            public void onSuccess() {
                try {
                    // Unity is told through OP ExitGame; this code does not end the process
                    // itself.
                    JSONObject root = new JSONObject();
                    root.put("OP", "ExitGame");
                    UnitySendMessage(root);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String message, String trace) {
                Log.e(TAG, "退出失败：" + message);
            }
        });
    }


    public void  initSDKFun() {

        // Sdk.init needs the activity from UnityPlayerActivity.Instance together with the static
        // product code and key.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                Log.e(TAG, "initSDKFun");
               Sdk.getInstance().init(UnityPlayerActivity.Instance, ProductCode, ProductKey);

            }
        });
    }
    public void initSDK(final String gameId, final String sdkSecret) {
        // Activity.runOnUiThread runs the action at once when already on the UI thread, so the
        // nested post in initSDKFun runs Sdk.init before the initSDK message is sent. The message
        // reports isSuccess true whatever the init notifier later reports.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                getInstance().initSDKFun();

                try {
                    JSONObject root = new JSONObject();
                    root.put("OP", "initSDK");
                    root.put("isSuccess", true);
                    UnitySendMessage(root);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Always answers Result Normal without asking the SDK.
     */
    public void UpdateCheckVerion() {
        Log.d(TAG, "UpdateCheckVerion: ");
        try {
            JSONObject root = new JSONObject();
            root.put("OP", "UpdateCheckVerion");
            root.put("Result", "Normal");

            UnitySendMessage(root);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes one of two paths. If a switch is pending, it sends the saved map and clears the flag,
     * so only the first login after a switch replays it. Otherwise it opens the SDK login, whose
     * result comes back through the login notifier.
     */
    public void login() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (_isNeedLogoutFirst) {
                    _isNeedLogoutFirst = false;
                    UnityPlayer.UnitySendMessage(back_obj_name, "CallBack_login",
                            mapJsonString(CheckSDKLoginmap));
                } else {
                    User.getInstance().login(UnityPlayerActivity.Instance);
                }
            }
        });
    }

    /**
     * The result comes back through the logout notifier, which calls SendLogout on success.
     */
    private void logout() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                User.getInstance().logout(UnityPlayerActivity.Instance);
            }
        });
    }

    private void roleInfo( String server_id, String role_id, String role_name, String role_level) {
    }

    /**
     * Maps the game's purchase JSON onto the SDK's role and order objects under different key
     * names: zone_bt becomes the server ID, rid_bt the role ID, and productName both goods name
     * and description. Balance and party name are fixed values.
     */
    private void buy(final String jsonStr, final String timeString) {
        Log.d(TAG, "buy: " + jsonStr);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    JSONObject jsonData = new JSONObject(jsonStr);

                    GameRoleInfo gameRoleInfo = new GameRoleInfo();

                    // A missing key makes getString throw JSONException, which is caught and
                    // printed below, so no payment starts and Unity gets no callback.
                    gameRoleInfo.setServerID(jsonData.getString("zone_bt"));
                    gameRoleInfo.setServerName( jsonData.getString("serverName"));
                    gameRoleInfo.setGameRoleName( jsonData.getString("roleName"));
                    gameRoleInfo.setGameRoleID( jsonData.getString("rid_bt"));
                    gameRoleInfo.setGameUserLevel( jsonData.getString("level_bt"));
                    gameRoleInfo.setVipLevel( jsonData.getString("vip"));
                    gameRoleInfo.setGameBalance( "0");
                    gameRoleInfo.setPartyName( "default");
                    gameRoleInfo.setRoleCreateTime( jsonData.getString("setRoleCreateTime"));

                    OrderInfo orderInfo = new OrderInfo();
                    orderInfo.setCpOrderID( jsonData.getString("orderId"));
                    orderInfo.setGoodsName( jsonData.getString("productName"));
                    // org.json getInt and getDouble also accept numeric strings, so
                    // {"count":"1","price":"6.0"} gives count 1 and amount 6.0.
                    orderInfo.setCount( jsonData.getInt("count"));
                    orderInfo.setAmount( jsonData.getDouble("price"));
                    orderInfo.setGoodsID( jsonData.getString("productId"));
                    orderInfo.setGoodsDesc( jsonData.getString("productName"));

                    Payment.getInstance().pay(UnityPlayerActivity.Instance, orderInfo,gameRoleInfo);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * objName is read when the call is made, so a later change to back_obj_name does not redirect
     * a message already queued.
     */
    private static void callBack(final String funcName, final String param) {
        final String objName = back_obj_name;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                UnityPlayer.UnitySendMessage(objName, funcName, param);
            }
        });
    }

    /**
     * Copies each entry into a JSONObject; an empty map gives "{}". A null value, such as a
     * missing token, leaves its key out, and any thrown error makes the method return "".
     */
    private static String mapJsonString(Map<String, String> map) {
        try {
            JSONObject json = new JSONObject();
            for (String key : map.keySet()) {
                json.put(key, map.get(key));
            }
            return json.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    private void setLanguage(String lang) {
    }

    /**
     * Uses the same name for the preferences file and the key; apply writes to disk in the
     * background.
     */
    public void saveLocalLanguage(final Context context, String lang){
        SharedPreferences sharedPreferences = context.getSharedPreferences("dg_local_language", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString( "dg_local_language", lang );
        editor.apply();
    }

    public String getLocalLanguage(final Context context){
        // Reads through the application context but uses the same file and key as
        // saveLocalLanguage, so both see the same value; it returns "" when nothing was saved.
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("dg_local_language", Context.MODE_PRIVATE);
        return sharedPreferences.getString("dg_local_language", "");
    }

    public String getDefaultLanguage(){
        // Only the language code is returned, without the country: "en" for en_US.
        String lang = Locale.getDefault().getLanguage();
        Locale.getDefault().getCountry();

        return lang;
    }

    /**
     * Generic channel: every message sent here goes to GBSDKCallBackJson, with the OP key naming
     * the event. Unlike callBack, it runs on the calling thread.
     */
    public static void UnitySendMessage(JSONObject root) {
        Log.d(TAG, "UnitySendMessage: " + root.toString());
        UnityPlayer.UnitySendMessage(back_obj_name, "GBSDKCallBackJson",
                root.toString());
    }

    public void CallSDKApplicationQuit() {

        // The result comes back through the exit notifier, which sends OP ExitGame to Unity.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (QuickSDK.getInstance().isShowExitDialog()) {
                    Sdk.getInstance().exit(UnityPlayerActivity.Instance);
                } else {
                    Sdk.getInstance().exit(UnityPlayerActivity.Instance);
                }
            }
        });
    }

    public void SDKCallJson(final String jsonStr) {
        Log.e(TAG, "EventTrack: " + jsonStr);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // Malformed JSON or a missing OP key is caught and printed; an OP matching
                    // none of the branches is ignored.
                    JSONObject jsonData = new JSONObject(jsonStr);
                    String OP = jsonData.getString("OP");

                    if (OP.equals("changeRole")) {

                    } else if (OP.equals("OpenLittle7Shop")) {

                    } else if (OP.equals("CallGameExitEven")) {
                        // Already on the UI thread, so the post inside CallSDKApplicationQuit runs
                        // at once.
                        CallSDKApplicationQuit();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }

            }
        });
    }
    public void SetUserParams(final String jsonStr) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {

            }
        });
    }
    public void EventTrack(final String jsonStr) {
        Log.d(TAG, "EventTrack: " + jsonStr);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // Every key read below is required; if one is missing, getString throws, and
                    // no role data reaches the SDK.
                    JSONObject jsonData = new JSONObject(jsonStr);

                    // 上报游戏角色信息；type 为 1 时表示创建角色
                    int type  = jsonData.getInt("type");
                    GameRoleInfo gameRoleInfo = new GameRoleInfo();

                    gameRoleInfo.setServerID(jsonData.getString("setServerID"));
                    gameRoleInfo.setServerName( jsonData.getString("setServerName"));
                    gameRoleInfo.setGameRoleName( jsonData.getString("setGameRoleName"));
                    gameRoleInfo.setGameRoleID( jsonData.getString("setGameRoleID"));
                    gameRoleInfo.setGameUserLevel( jsonData.getString("setGameUserLevel"));
                    gameRoleInfo.setVipLevel( jsonData.getString("setVipLevel"));
                    gameRoleInfo.setGameBalance( jsonData.getString("setGameBalance"));
                    gameRoleInfo.setPartyName( jsonData.getString("setPartyName"));
                    gameRoleInfo.setRoleCreateTime( jsonData.getString("setRoleCreateTime"));

                    gameRoleInfo.setPartyId(jsonData.getString("setPartyId"));
                    gameRoleInfo.setGameRoleGender(jsonData.getString("setGameRoleGender"));
                    gameRoleInfo.setGameRolePower(jsonData.getString("setGameRolePower"));
                    gameRoleInfo.setPartyRoleId(jsonData.getString("setPartyRoleId"));
                    gameRoleInfo.setPartyRoleName(jsonData.getString("setPartyRoleName"));
                    gameRoleInfo.setProfessionId(jsonData.getString("setProfessionId"));
                    gameRoleInfo.setProfession(jsonData.getString("setProfession"));
                    gameRoleInfo.setFriendlist(jsonData.getString("setFriendlist"));

                    boolean isCreateRole = false;
                    // Only type 1 marks the report as role creation; any other value reports an
                    // existing role.
                    if (type == 1){
                        isCreateRole = true;
                    }
                    User.getInstance().setGameRoleInfo(UnityPlayerActivity.Instance, gameRoleInfo,isCreateRole);

                } catch (JSONException e) {
                    e.printStackTrace();

                }

            }
        });
    }

    public void SendExitGameExtraEvent() {

    }

    /**
     * Builds a readable debug string in key-iteration order with a trailing separator:
     * {"a":"1","b":"x"} becomes "{ [a] = 1, [b] = x, }".
     */
    public String JsonObjectToString(JSONObject jsonObj) {
        Iterator<String> it = jsonObj.keys();
        StringBuffer sb = new StringBuffer();
        sb.append("{ ");
        try {
            while (it.hasNext()) {
                String key = it.next();
                // If getString throws, the loop stops at that key, and the string is still closed
                // with the entries built so far.
                sb.append(String.format("[%s] = %s, ", key, jsonObj.getString(key)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sb.append("}");
        return sb.toString();
    }

    // Marks the hidden API warning as already shown so the system dialog does not appear (Android 9+)
    public void closeDetectedProblemApiDialog() {
        // Does nothing below API level 28.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        } else {
            try {
                Class<?> cls = Class.forName("android.content.pm.PackageParser$Package");
                Constructor<?> declaredConstructor = cls.getDeclaredConstructor(new Class[]{String.class});
                declaredConstructor.setAccessible(true);

                Class<?> activityThread = Class.forName("android.app.ActivityThread");
                Method method = activityThread.getDeclaredMethod("currentActivityThread");
                method.setAccessible(true);
                // Invoked with a null receiver because currentActivityThread is static; it returns
                // the ActivityThread of this process.
                Object currentActivityThread = method.invoke(null);

                Field warningShownField = activityThread.getDeclaredField("mHiddenApiWarningShown");
                warningShownField.setAccessible(true);

                // A missing class, method or field throws here or above and is caught below, so on
                // such systems the call has no effect.
                warningShownField.setBoolean(currentActivityThread, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
