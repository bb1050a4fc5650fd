/*
 * Sends account requests to the server (verification codes, password and third-party login,
 * registration, one-key registration and a random-nickname fetch) and reports each outcome through
 * a LoginCallback. Every request builds RequestParams and calls get or post on the shared
 * NSHttpClient instance. The user-returning requests parse the JSON body inside the handler's
 * parseResponse: an empty body, a missing code, a non-200 code or bad JSON is reported to the
 * callback at once, and null is returned so that onSuccess acts only on a parsed user. A
 * successful login or registration saves the user through the application's account manager,
 * raises refresh flags on three fragments, clears a per-uid game value, and posts login and badge
 * events. The registration paths also keep a per-day counter in the RC property.
 */
package com.ixvavel.sixninexiu.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.db.NotificationStore;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.AccountManager;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.event.EventBus;
import com.ixvavel.sixninexiu.fragment.AttentionFragment;
import com.ixvavel.sixninexiu.fragment.AttentionFragment2;
import com.ixvavel.sixninexiu.fragment.PersonalCenterFragment;
import com.ixvavel.sixninexiu.game.MySharedPrefs;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ixvavel.sixninexiu.view.PropertiesConfig;

import java.net.URLEncoder;
import java.security.MessageDigest;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest {

    /**
     * Receives every outcome. success gets the string "200" from sendAuthCode and a UserBase from
     * the other requests. neterror gets a non-200 server code with the server's message. error
     * gets a local code: 4201 for a transport failure, 4400 for an empty body or a body without
     * code, and 4130 for JSON that cannot be read.
     */
    public interface LoginCallback{
        void success(Object object);
        void neterror(int code,String msg);
        void error(int errorMsg);
    }

    /**
     * Selects the verification endpoint in sendAuthCode. BINDING and REGISTER are sent with GET,
     * while UNBINDING and FIND are sent with POST.
     */
    public enum AuthCodeType{
        REGISTER,BINDING,UNBINDING,FIND
    }

    //发送验证码
    public static void sendAuthCode(LoginRequest.AuthCodeType authCodeType, String phone, final LoginCallback callback) {

        // Asks the server to send a verification code to phone for the chosen purpose. A null or
        // unmatched type falls through every branch below, so no request is sent and callback is
        // never called.
        NSHttpClient client = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("mobile",phone);
        if (ZalvoTiaApplication.mUserBase != null){
            // The uid is added only when a user is already logged in; registration before login
            // sends the phone and device id alone.
            params.put("uid", ZalvoTiaApplication.mUserBase.getUid() + "");
            }
        params.put("shuMeiDeviceId", ZalvoTiaApplication.verifyId);
        String url;

        // The handler is built before the branch picks a URL, so all four purposes share one
        // parsing path. A 200 reply yields success with the literal string "200", not a user
        // object.
        TextHttpResponseHandler responseHandler = new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                LogUtil.info("phoneRegisterUser",  "onFailure");
                callback.error(4201);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                LogUtil.info("phoneRegisterUser",  "responseString" + s);
                // An empty body counts as a malformed reply (4400) and is not passed on as a
                // network error.
                if (TextUtils.isEmpty(s)) {
                    callback.error(4400);
                    return;
                }
                try {
                    JSONObject json = new JSONObject(s);
                    if (json.has("code")) {
                        int value = json.optInt("code");
                        if (value == 200) {
                            callback.success("200");
                        }else {
                            // getString throws JSONException when message is absent, so a non-200
                            // reply without a message ends in error(4130) rather than neterror.
                            callback.neterror(value, json.getString("message"));
                        }
                    } else {
                        callback.error(4400);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.error(4130);
                }
            }
        };

        if (AuthCodeType.BINDING.equals(authCodeType)){
            //绑定
            url = "https://api.showroom.example/message/msgBindingSend";
            client.get(url, params, responseHandler);
        }else if (AuthCodeType.REGISTER.equals(authCodeType)) {
            //注册
            url = "https://api.showroom.example/message/msgRegistSend";
            client.get(url, params, responseHandler);
        }else if (AuthCodeType.UNBINDING.equals(authCodeType)) {
            //解除绑定
            url = "https://api.showroom.example/message/msgUnBindingSend".toString();
            client.post(url, params, responseHandler);
        }else if (AuthCodeType.FIND.equals(authCodeType)) {
            //忘记密码
            url = "https://api.showroom.example/message/msgFindPwdSend".toString();
            client.post(url, params, responseHandler);
        }
    }

    // 手机号注册 OR 账户名注册
    public static void register(String accountname, String password, String inviteCode, final LoginCallback callback) {
        // Registers with an account name and password, adding the invite code only when it is
        // non-empty and the cid only when it is set. On success, the password typed here, not
        // anything from the reply, is saved with the user.
        NSHttpClient client = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("accountname", accountname);
        params.put("password", password);
        if (!TextUtils.isEmpty(inviteCode)) {
            params.put("icode", inviteCode);
        }
        params.put("channel", ZalvoTiaApplication.UMENG_CHANNEL);
        if (ZalvoTiaApplication.cid != null) {
            params.put("cid", ZalvoTiaApplication.cid);
        }
        params.put("shuMeiDeviceId", ZalvoTiaApplication.verifyId);
        client.post("https://api.showroom.example/oAuth/regLogin/register", params, new BaseJsonHttpResponseHandler<UserBase>() {

            // Both fields belong to this handler instance, which is created for one request. user
            // stays null unless a 200 reply was parsed.
            private int statusCode;

            private UserBase user;

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable arg2, String response, UserBase responseObj) {
                // Forwards to handleFailure, which ignores every argument and reports error(4201).
                handleFailure(statusCode, headers, arg2, response, responseObj);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response, UserBase responseObj) {
                handleSuccess(statusCode, headers, response, responseObj);

            }

            @Override
            protected UserBase parseResponse(String response, boolean arg1) throws Throwable {
                // The value returned by parseBody becomes responseObj in onSuccess or onFailure.
                // The isFailure flag is ignored, so a failure body is parsed the same way and can
                // notify callback before handleFailure does.
                return parseBody(response, arg1);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            //请求返回数据解析
            protected UserBase parseBody(String response, boolean isFailure) throws Throwable {
                // Every non-200 or malformed reply notifies callback here and returns null, so
                // handleSuccess later skips it; only a 200 reply with a data object produces a
                // user.
                Log.i("LoginRequest", "手机注册请求返回数据解析" + "  ");
                if (TextUtils.isEmpty(response)) {
                    callback.error(4400);
                    return null;
                }try {
                    JSONObject json = new JSONObject(response);
                    if (json.has("code")) {
                        statusCode = json.optInt("code");
                        // message is read before the 200 check, so even a 200 reply that lacks
                        // message throws JSONException and ends in error(4130) with no user.
                        Log.i("LoginRequest", "手机注册请求返回数据解析" + "  " + json.getString("message"));
                        if (statusCode == 200) {
                            // RC holds the current date followed by one count digit, and it is
                            // bumped for each successful registration that day, up to 5. Traced
                            // with D as today's date string: an empty value gives D1, D3 becomes
                            // D4, D5 stays D5, and a value from another day resets to D1.
                            String u = PropertiesConfig.getInstance().getProperty("RC");
                            if (TextUtils.isEmpty(u)) {
                                PropertiesConfig.getInstance().setProperty("RC", CommonUtils.getCurrentDate() + 1 + "");
                            } else {
                                String time = u.substring(0, u.length() - 1);
                                if (time.equals(CommonUtils.getCurrentDate())) {
                                    // The last character minus '0' gives the count. This only
                                    // works for a single digit, and the cap of 5 keeps it at one
                                    // digit.
                                    Integer count = u.charAt(u.length() - 1) - '0';
                                    if (count < 5) {
                                        PropertiesConfig.getInstance().setProperty("RC", CommonUtils.getCurrentDate() + (count + 1) + "");
                                    }
                                } else {
                                    PropertiesConfig.getInstance().setProperty("RC", CommonUtils.getCurrentDate() + 1 + "");
                                }
                            }
                            // getJSONObject throws JSONException when data is missing, and that is
                            // reported as error(4130).
                            user = parseLoginUser(json.getJSONObject("data"));
                        } else {
                            callback.neterror(statusCode, json.getString("message"));
                        }
                    } else {
                        callback.error(4400);
                    }
                } catch (JSONException e) {
                    callback.error(4130);
                }

                return user;
            }



            /**
             * 结果返回成功
             */
            public void handleSuccess(int statusCode, Header[] headers, String response,
                                      UserBase result) {
                // Runs only for a non-null user, because parseBody has already told callback about
                // every other outcome. The one-key flags are cleared and the user is saved before
                // callback.success, so the callback sees an account that is already stored.
                if (result != null) {
                    //设置非一键注册
                    ZalvoTiaApplication.setuseOnkeyRegist(false);
                    ZalvoTiaApplication.setOnkeyRegisterChangePwd(true);
                    ZalvoTiaApplication.mAccountManager.saveUser(result, password, "", "zalvotia");
                    callback.success(result);
                    // Raises the static refresh flags read by the three fragments, then removes
                    // the game value stored under this uid.
                    AttentionFragment2.needRefresh = true;
                    PersonalCenterFragment.needRefresh = true;
                    AttentionFragment.shouldRefresh = true;
                    MySharedPrefs.removeGameValue(ZalvoTiaApplication.applicationContext, "" + result.getUid());
                    // Posts the login event first and the badge-refresh event after it, so
                    // listeners of both learn of the new user.
                    LoginRequest.sendLoginRefreshBroadcast();
                    EventBus.getInstance().post("action_refersh_badge", EventBus.DEFAULT_CODE, null);

                }
            }

            /**
             * 返回的结果失败
             */
            public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String s,
                                      UserBase userBase) {
                // Transport-level failures always become error(4201), whatever statusCode or body
                // arrived.
                callback.error(4201);
            }

        });
    }


    /**
     * 用户登录请求
     */
    public static void login(String phone, String password, final LoginCallback callback) {
        // Logs in with an account name and password. The cid is sent only when it is set, and the
        // device id is always sent.
        NSHttpClient client = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("accountname", phone);
        params.put("password", password);
        if (ZalvoTiaApplication.cid != null) {
            params.put("cid", ZalvoTiaApplication.cid);
        }
        params.put("shuMeiDeviceId", ZalvoTiaApplication.verifyId);

        client.post("https://api.showroom.example/oAuth/regLogin/login", params, new BaseJsonHttpResponseHandler<UserBase>() {

            private int statusCode;

            private UserBase user;

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable arg2, String response, UserBase responseObj) {
                handleFailure(statusCode, headers, arg2, response, responseObj);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response, UserBase responseObj) {
                handleSuccess(statusCode, headers, response, responseObj);

            }


            @Override
            protected UserBase parseResponse(String response, boolean arg1) throws Throwable {
                return parseBody(response, arg1);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            //请求返回数据解析
            protected UserBase parseBody(String response, boolean isFailure) throws Throwable {

                // Same checks as the registration parser, without the RC counter and without
                // reading message on a 200 reply.
                if (TextUtils.isEmpty(response)) {
                    callback.error(4400);
                    return null;
                }
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.has("code")) {
                        statusCode = json.optInt("code");
                        if (statusCode == 200) {
                            // parseLoginUser also reloads the cached notification lists as part of
                            // parsing.
                            user = parseLoginUser(json.getJSONObject("data"));
                        } else {
                            callback.neterror(statusCode, json.getString("message"));
                        }
                    } else {
                        callback.error(4400);
                    }
                } catch (JSONException e) {
                    callback.error(4130);
                }

                return user;
            }

            /**
             * 结果返回成功
             */
            public void handleSuccess(int statusCode, Header[] headers, String response,
                                      final UserBase result) {
                // Unlike register, callback.success runs before saveUser here, so the callback
                // sees the user before it is stored. The one-key flags are left untouched.
                if (result != null) {
                    Log.i("LoginRequest", "用户登录请求 " + "返回  UserBase对象" + result.toString());
                    callback.success(result);
                    ZalvoTiaApplication.mAccountManager.saveUser(result, password , "", "zalvotia");
                    AttentionFragment2.needRefresh = true;
                    PersonalCenterFragment.needRefresh = true;
                    AttentionFragment.shouldRefresh = true;
                    MySharedPrefs.removeGameValue(ZalvoTiaApplication.applicationContext, "" + result.getUid());
                    LoginRequest.sendLoginRefreshBroadcast();
                    EventBus.getInstance().post("action_refersh_badge", EventBus.DEFAULT_CODE, null);
                } else {
                    // A null result means callback was already notified inside parseBody, so only
                    // a log line is written here.
                    Log.i("LoginRequest", "用户登录请求 " + "返回  UserBase对象失败");
                }
            }

            /**
             * 返回的结果失败
             */
            public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String s,
                                      UserBase userBase) {
                Log.i("LoginRequest", "用户登录请求 " + "失败");
                // Any transport failure is reported as error(4201) after logging.
                callback.error(4201);
            }
        });
    }

    /**
     * 第三方登陆
     *
     * @param openid      第三方开发者账号标识
     * @param accesstoken 授权码
     * @param source      账号类型
     */
    public static void loginThirdParty(String openid, String accesstoken, String source, LoginCallback callback){
        // Delegates with an empty nickname, which thirdLogin treats as absent and leaves out of
        // the request.
        thirdLogin(openid, accesstoken, source, "", callback);
    }

    //第三方登陆
    public static void thirdLogin(String openid, String accesstoken, String source, String nickName, final LoginCallback callback) {
        // Logs in with a third-party openid, access token and source. The nickname is sent only
        // when it is non-empty, and the cid only when it is set.
        NSHttpClient client = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("openid", openid);
        params.put("accesstoken", accesstoken);
        params.put("source", source);
        params.put("channel", ZalvoTiaApplication.UMENG_CHANNEL);
        if (ZalvoTiaApplication.cid != null) {
            params.put("cid", ZalvoTiaApplication.cid);
        }
        if (!TextUtils.isEmpty(nickName))
            params.put("nickname", nickName);
        params.put("shuMeiDeviceId", ZalvoTiaApplication.verifyId);

        client.post("https://api.showroom.example/oAuth/thirdLogin", params, new BaseJsonHttpResponseHandler<UserBase>() {

            private int statusCode;

            private UserBase user;

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable arg2, String response, UserBase responseObj) {
                handleFailure(statusCode, headers, arg2, response, responseObj);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response, UserBase responseObj) {
                handleSuccess(statusCode, headers, response, responseObj);
            }


            @Override
            protected UserBase parseResponse(String response, boolean arg1) throws Throwable {
                return parseBody(response, arg1);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            //请求返回数据解析
            protected UserBase parseBody(String response, boolean isFailure) throws Throwable {

                LogUtil2.d("LoginRequest", "用户第三方登录请求 " + "返回数据解析  ");
                if (TextUtils.isEmpty(response)) {
                    callback.error(4400);
                    return null;
                }
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.has("code")) {
                        statusCode = json.optInt("code");
                        if (statusCode == 200) {
                            // The same parseLoginUser mapping serves third-party and password
                            // logins, so both fill the same fields.
                            user = parseLoginUser(json.getJSONObject("data"));
                        } else {
                            callback.neterror(statusCode, json.getString("message"));
                        }
                    } else {
                        callback.error(4400);
                    }
                } catch (JSONException e) {
                    callback.error(4130);
                }
                return user;

            }

            /**
             * 结果返回成功
             */
            public void handleSuccess(int statusCode, Header[] headers, String response,
                                      UserBase result) {
                // On success the one-key flags are cleared exactly as in register, but no password
                // is kept; openid and source are saved as the account's identity instead.
                if (result != null) {
                    Log.i("LoginRequest", "用户第三方登录请求  " + "返回  UserBase对象" + result.getUid() + "::" + result.getAccountid());
                    //设置非一键注册
                    ZalvoTiaApplication.setuseOnkeyRegist(false);
                    ZalvoTiaApplication.setOnkeyRegisterChangePwd(true);
                    ZalvoTiaApplication.mAccountManager.saveUser(result, "", openid,source);
                    callback.success(result);
                    AttentionFragment2.needRefresh = true;
                    PersonalCenterFragment.needRefresh = true;
                    AttentionFragment.shouldRefresh = true;
                    MySharedPrefs.removeGameValue(ZalvoTiaApplication.applicationContext, "" + result.getUid());
                    LoginRequest.sendLoginRefreshBroadcast();
                    EventBus.getInstance().post("action_refersh_badge", EventBus.DEFAULT_CODE, null);
                } else {
                    // A null result here is logged with the raw body and the last parsed code;
                    // callback was already told inside parseBody.
                    Log.i("LoginRequest", "用户第三方登录请求 " + "返回  UserBase对象失败" + response + "++++" + statusCode);
                }
            }

            /**
             * 返回的结果失败
             */
            public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String s,
                                      UserBase userBase) {
                Log.i("LoginRequest", "用户第三方登录请求 " + "失败");
                callback.error(4201);
            }
        });
    }

    /**
     * 获取一键注册账号信息
     */
    public static void getRandomNickname(final LoginCallback callback){
        // Resets RC to today's date with count 1 before the request, whatever the result. For
        // example, a oneKeyRegister later the same day reads D1 and stores D2.
        PropertiesConfig.getInstance().setProperty("RC", CommonUtils.getCurrentDate() + 1 + "");
        NSHttpClient client = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        // No parameters are sent; the reply only proposes account data.
        client.get("https://api.showroom.example/index.php/auth/getRandNickname", params, new BaseJsonHttpResponseHandler<UserBase>() {

            private UserBase user;

            private int statusCode;

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable arg2, String response, UserBase responseObj) {
                handleFailure(statusCode, headers, arg2, response, responseObj);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response, UserBase responseObj) {
                handleSuccess(statusCode, headers, response, responseObj);

            }

            @Override
            protected UserBase parseResponse(String response, boolean arg1) throws Throwable {
                return parseBody(response, arg1);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            //请求返回数据解析
            protected UserBase parseBody(String response, boolean isFailure) throws Throwable {

                Log.i("LoginRequest", "获取一键注册帐号信息返回数据解析  ");
                if (TextUtils.isEmpty(response)) {
                    callback.error(4400);
                    return null;
                }
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.has("code")) {
                        statusCode = json.optInt("code");
                        if (statusCode == 200) {

                            // parseUser is used here, so the notification lists are not reloaded.
                            user = parseUser(json.getJSONObject("data"));

                        } else {
                            callback.neterror(statusCode, json.getString("message"));
                        }
                    } else {
                        callback.error(4400);
                    }
                } catch (JSONException e) {
                    callback.error(4130);
                }
                return user;
            }

            /**
             * 结果返回成功
             */
            public void handleSuccess(int statusCode, Header[] headers, String response,
                                      UserBase result) {
                Log.i("LoginRequest", "获取一键注册帐号信息返回成功 ");
                // Nothing is saved and no refresh event is posted; the caller only receives the
                // suggested account data.
                if (result != null) {
                    Log.i("LoginRequest", "获取一键注册帐号信息返回  UserBase对象" + result.toString());
                    callback.success(result);
                } else {
                    Log.i("LoginRequest", "获取一键注册帐号信息返回  UserBase对象失败");
                }
            }

            /**
             * 返回的结果失败
             */
            public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String s,
                                      UserBase userBase) {
                Log.i("LoginRequest", "获取一键注册帐号信息失败");
                callback.error(4201);
            }
        });
    }

    /**
     * Registers an account from a nickname and a head image. nickname needs at least two
     * characters, because the signature uses nickname.substring(2), which throws on a shorter
     * string.
     */
    public static void oneKeyRegister(String nickname, String headImg, final LoginCallback callback){

        // The RC counter is advanced before the request is sent, so it counts attempts rather than
        // confirmed registrations, with the same D1 to D5 rule as register.
        String u = PropertiesConfig.getInstance().getProperty("RC");
        if (TextUtils.isEmpty(u)) {
            PropertiesConfig.getInstance().setProperty("RC", CommonUtils.getCurrentDate() + 1 + "");
        } else {
            String time = u.substring(0, u.length() - 1);
            if (time.equals(CommonUtils.getCurrentDate())) {
                Integer count = u.charAt(u.length() - 1) - '0';
                if (count < 5) {
                    PropertiesConfig.getInstance().setProperty("RC", CommonUtils.getCurrentDate() + (count + 1) + "");
                }
            } else {
                // Concatenating "" + 1 stores the same D1 value as the other reset branches.
                PropertiesConfig.getInstance().setProperty("RC", CommonUtils.getCurrentDate() + ("" + 1));
            }
        }

        NSHttpClient client = NSHttpClient.getInstance();

        RequestParams params = new RequestParams();
        // The nickname parameter is URL-encoded, but the signature is computed over the raw
        // nickname.
        params.put("nickname", URLEncoder.encode(nickname));
        params.put("headimage", headImg);
        // The signature input is a fixed prefix, then "nickname" and the nickname without its
        // first two characters, then "headimage" and headImg, then the literal "sex1". The MD5 hex
        // digest is cut to 10 characters and upper-cased; for a digest starting 0a1b2c3d4e5f it
        // sends 0A1B2C3D4E.
        params.put("sign", md5("SIGN_KEY_PLACEHOLDER" + "nickname" + nickname.substring(2) + "headimage" + headImg + "sex" + 1).substring(0, 10).toUpperCase());
        params.put("channel", ZalvoTiaApplication.UMENG_CHANNEL);
        if (ZalvoTiaApplication.cid != null) {
            params.put("cid", ZalvoTiaApplication.cid);
        }
        params.put("shuMeiDeviceId", ZalvoTiaApplication.verifyId);


        // Unlike the login paths, this registration goes out as a GET request.
        client.get("https://api.showroom.example/index.php/auth/oneKeyRegist", params, new BaseJsonHttpResponseHandler<UserBase>() {

            private int statusCode;

            private UserBase user;

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable arg2, String response, UserBase responseObj) {
                handleFailure(statusCode, headers, arg2, response, responseObj);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response, UserBase responseObj) {
                handleSuccess(statusCode, headers, response, responseObj);

            }

            @Override
            protected UserBase parseResponse(String response, boolean arg1) throws Throwable {
                return parseBody(response, arg1);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            //请求返回数据解析
            protected UserBase parseBody(String response, boolean isFailure) throws Throwable {

                Log.i("LoginRequest", "一键注册 " + "返回数据解析  ");

                if (TextUtils.isEmpty(response)) {
                    callback.error(4400);
                    return null;
                }try {
                    JSONObject json = new JSONObject(response);
                    if (json.has("code")) {
                        statusCode = json.optInt("code");
                        if (statusCode == 200) {
                            // parseRegisteredUser also reloads the notification lists and posts a
                            // message-center refresh before the user is returned.
                            user = parseRegisteredUser(json.getJSONObject("data"));
                        } else {
                            callback.neterror(statusCode, json.getString("message"));
                        }
                    } else {
                        callback.error(4400);
                    }
                } catch (JSONException e) {
                    callback.error(4130);
                }

                return user;
            }

            /**
             * 结果返回成功
             */
            public void handleSuccess(int statusCode, Header[] headers, String response,
                                      UserBase result) {
                Log.i("LoginRequest", "一键注册 请求返回成功 ");
                // loginFlag is set before notifying, and the user is then saved with empty
                // password and openid values.
                if (result != null) {
                    AccountManager.loginFlag = true;
                    Log.i("LoginRequest", "一键注册 " + "返回  UserBase对象" + result.toString());
                    callback.success(result);
                    ZalvoTiaApplication.mAccountManager.saveUser(result, "" , "", "zalvotia");
                    AttentionFragment2.needRefresh = true;
                    PersonalCenterFragment.needRefresh = true;
                    AttentionFragment.shouldRefresh = true;
                    MySharedPrefs.removeGameValue(ZalvoTiaApplication.applicationContext, "" + result.getUid());
                    LoginRequest.sendLoginRefreshBroadcast();
                    EventBus.getInstance().post("action_refersh_badge", EventBus.DEFAULT_CODE, null);
                } else {
                    Log.i("LoginRequest", "一键注册 " + "返回  UserBase对象失败");
                }
            }

            /**
             * 返回的结果失败
             */
            public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String s,
                                      UserBase userBase) {
                Log.i("LoginRequest", "一键注册 " + "失败");
                // As on the other paths, a transport failure becomes error(4201) whatever the
                // status.
                callback.error(4201);
            }
        });
    }

    /**
     * 根据接口返回的数据生成对应用户对象
     */
    private static UserBase parseUser(JSONObject object) {
        // Builds a UserBase from the one-key endpoints' data. The opt accessors give 0 or an empty
        // string for missing keys, the avatar comes from headimage, and the password comes from
        // the reply.
        UserBase user = new UserBase();
        user.setUid(object.optLong("uid"));
        user.setUsername(object.optString("accountname"));
        user.setAccountid(object.optString("accountid"));
        user.setNickname(object.optString("nickname"));
        user.setPassword(object.optString("password"));
        user.setSex(object.optString("sex"));
        user.setAvatarUrl120(object.optString("headimage"));
        user.setToken(object.optString("token"));
        user.setMoney(object.optInt("money"));
        user.setTokencoin(object.optInt("tokencoin"));
        user.setVipId(object.optInt("vipId"));
        user.setViplevel(object.optInt("viplevel"));
        user.setCarId(object.optInt("carId"));
        user.setWealthlevel(object.optInt("wealthlevel"));
        user.setmLoginCoinKey(object.optString("getLoginCoinKey"));
        // wealth is set only when it is non-empty, so a missing wealth leaves the UserBase default
        // untouched.
        if (!TextUtils.isEmpty(object.optString("wealth")))
            user.setWealth(Long.parseLong(object.optString("wealth")));
        user.setCredit(object.optString("credit"));
        user.setIs_anchor(object.optInt("is_anchor"));
        user.setRid(object.optString("rid"));

        return user;
    }

    /**
     * Wraps parseUser, refreshes the application's cached activity and anchor notification lists
     * from NotificationStore, then posts the message-center event.
     */
    private static UserBase parseRegisteredUser(JSONObject object) {
        UserBase user = parseUser(object);

        ZalvoTiaApplication.activityNotifications = NotificationStore.getInstance(ZalvoTiaApplication.applicationContext).getActivityNotifications();
        ZalvoTiaApplication.anchorNotifications = NotificationStore.getInstance(ZalvoTiaApplication.applicationContext).getAnchorNotifications();
        EventBus.getInstance().post("action_refersh_message_center", EventBus.DEFAULT_CODE, null);
        return user;
    }

    /**
     * Builds a UserBase from a login or registration reply. Compared with parseUser, it reads the
     * avatar from headimage120, skips password, and adds phone, province, city, the stealth state
     * and due time, and isCert.
     */
    private static UserBase parseLoginUser(JSONObject object) {
        UserBase user = new UserBase();
        user.setUid(object.optLong("uid"));
        user.setUsername(object.optString("accountname"));
        user.setAccountid(object.optString("accountid"));
        user.setNickname(object.optString("nickname"));
        user.setSex(object.optString("sex"));
        user.setAvatarUrl120(object.optString("headimage120"));
        user.setToken(object.optString("token"));
        user.setMoney(object.optInt("money"));
        user.setTokencoin(object.optInt("tokencoin"));
        user.setVipId(object.optInt("vipId"));
        user.setViplevel(object.optInt("viplevel"));
        user.setCarId(object.optInt("carId"));
        user.setWealthlevel(object.optInt("wealthlevel"));
        user.setPhone(object.optString("phone"));
        user.setProvince(object.optString("province"));
        user.setCity(object.optString("city"));
        user.setmLoginCoinKey(object.optString("getLoginCoinKey"));
        user.setStealthState(object.optInt("stealthState"));
        user.setStealthDueTime(object.optLong("stealthDueTime"));
        if (!TextUtils.isEmpty(object.optString("wealth")))
            user.setWealth(Long.parseLong(object.optString("wealth")));
        user.setCredit(object.optString("credit"));
        user.setIs_anchor(object.optInt("is_anchor"));
        user.setRid(object.optString("rid"));
        user.setIsCert(object.optInt("isCert"));

        // Because these cached lists are refreshed here, every successful password, registration
        // or third-party login reloads them while the response is still being parsed.
        ZalvoTiaApplication.activityNotifications = NotificationStore.getInstance(ZalvoTiaApplication.applicationContext).getActivityNotifications();
        ZalvoTiaApplication.anchorNotifications = NotificationStore.getInstance(ZalvoTiaApplication.applicationContext).getAnchorNotifications();

        return user;
    }

    /**
     * Returns the lowercase hex MD5 of the string, or an empty string when the MD5 digest cannot
     * be obtained.
     */
    public static String md5(String paramString) {
        MessageDigest localMessageDigest;
        byte[] arrayOfByte1;
        StringBuffer localStringBuffer;
        int j;
        try {
            localMessageDigest = MessageDigest.getInstance("MD5");
        } catch (Exception localException) {
            localException.printStackTrace();
            return "";
        }
        // only the low byte of each char is hashed
        char[] chars  = paramString.toCharArray();
        // Casting each char to byte keeps only its low 8 bits, so ASCII text hashes as expected,
        // but a char such as U+4E2D contributes only 0x2D.
        byte[] b = new byte[chars.length];
        for (int i = 0; i < chars.length; i++){
            b[i] = (byte)chars[i];
        }
        arrayOfByte1 = localMessageDigest.digest(b);
        localStringBuffer = new StringBuffer();
        int i = 0;
        while (i < arrayOfByte1.length) {
            // Masking with 0xFF turns the signed byte into 0 to 255; for example, byte -1 becomes
            // 255.
            j = arrayOfByte1[i] & 0xFF;
            // Bytes below 16 get a leading zero so that every byte yields two digits and the
            // result is always 32 characters; byte 10 gives 0a and 255 gives ff.
            if (j < 16) {
                localStringBuffer.append("0");
            }
            localStringBuffer.append(Integer.toHexString(j));
            i += 1;
        }
        return localStringBuffer.toString();
    }

    //登录成功后需要通知其他界面或者页面执行相关操作
    public static void sendLoginRefreshBroadcast() {
        // Packs an isFresh flag of true into the Bundle carried by the login event, which every
        // successful login and registration path posts after saving the user.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFresh", true);
        EventBus.getInstance().post("com.zalvotia.login", EventBus.DEFAULT_CODE, bundle);
    }
}
