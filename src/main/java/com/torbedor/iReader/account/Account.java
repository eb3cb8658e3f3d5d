/*
 * Keeps the one current account in memory and mirrors every field to SPHelper through save(). A
 * tokenless account (the device account) is also copied to separate Device keys. clearLogin reads
 * that copy back when a logged-in user leaves. All writers change fields while holding the
 * instance lock. They then call notifyChanged after releasing it, which fires only when the user
 * name or the login state actually changed. The profile file path is derived from the current user
 * name, so it moves with each account switch.
 */
package com.torbedor.iReader.account;

import android.content.Context;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.runtime.Security;
import com.torbedor.iReader.account.Login.model.LoginHelper;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MD5;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 当前账号。
 * 首次启动时设备注册得到一个设备账号（用户名、zyeid，没有 token）；手机号等方式登录后换成服务端给的
 * 用户名和 token。退出登录回到设备账号。账号变化时通知 AccountChangeNotifier 的监听者。
 */
public class Account {

    /**
     * These are the preference keys for the live account fields.
     */
    private static final String KEY_USER_NAME = "UserName";
    private static final String KEY_USER_TYPE = "UserType";
    private static final String KEY_NICK_NAME = "Nickname";
    private static final String KEY_AVATAR = "UserAvatar";
    private static final String KEY_PHONE = "UserPhone";
    private static final String KEY_ZYEID = "UserZy";
    private static final String KEY_TOKEN = "UserToken";
    private static final String KEY_LOGIN_NAME = "UserLoginName";
    private static final String KEY_NEW_TOURIST = "UserNewTourist";
    /**
     * The Device keys hold a second copy that only tokenless saves and setZyeid update; clearLogin
     * restores from them.
     */
    private static final String KEY_DEVICE_USER_NAME = "DeviceUserName";
    private static final String KEY_DEVICE_USER_TYPE = "DeviceUserType";
    private static final String KEY_DEVICE_ZYEID = "DeviceUserZy";
    private static final String KEY_AB_TEST_NAMES = "ab_test_names";

    /**
     * volatile is needed for the double-checked locking in getInstance, so other threads see a
     * fully built instance.
     */
    private static volatile Account instance;

    private String userName;
    private String regType;
    private String nickName;
    private String avatar;
    private String phone;
    private String zyeid;
    private String token;
    private String loginName;
    private int newTourist;
    private UserProfile profile = new UserProfile();

    /**
     * Fields are restored from preferences with "" and 0 as defaults, so none of the string fields
     * starts as null.
     */
    private Account() {
        SPHelper sp = SPHelper.getInstance();
        userName = sp.getString(KEY_USER_NAME, "");
        regType = sp.getString(KEY_USER_TYPE, "");
        nickName = sp.getString(KEY_NICK_NAME, "");
        avatar = sp.getString(KEY_AVATAR, "");
        phone = sp.getString(KEY_PHONE, "");
        zyeid = sp.getString(KEY_ZYEID, "");
        token = sp.getString(KEY_TOKEN, "");
        loginName = sp.getString(KEY_LOGIN_NAME, "");
        newTourist = sp.getInt(KEY_NEW_TOURIST, 0);
        profile.phone = phone;
        profile.nickname = nickName;
        profile.avatar = avatar;
    }

    public static Account getInstance() {
        if (instance == null) {
            synchronized (Account.class) {
                // The second check stops two threads that both passed the first check from each
                // building an instance.
                if (instance == null) {
                    instance = new Account();
                }
            }
        }
        return instance;
    }

    /*---------------------------------- 用户名、会话 ----------------------------------*/

    public synchronized String getUserName() {
        return userName;
    }

    /** 同 getUserName */
    public String jiciHchNBch() {
        return getUserName();
    }

    public String getUserID() {
        return getUserName();
    }

    /** 登录用的账号名：服务端按它找用户 */
    public String getAccountName() {
        return getUserName();
    }

    public synchronized String getZyeid() {
        return zyeid;
    }

    public synchronized void setZyeid(String zyeid) {
        // null is stored as "", so later isEmpty and equals calls hold.
        this.zyeid = zyeid == null ? "" : zyeid;
        SPHelper.getInstance().setString(KEY_ZYEID, this.zyeid);
        // The device copy is updated only while the current account is the device account: no
        // token, and a name equal to the stored device name. A logged-in user's zyeid therefore
        // never replaces the one restored on logout.
        if (TextUtils.isEmpty(token) && !TextUtils.isEmpty(userName)
                && userName.equals(SPHelper.getInstance().getString(KEY_DEVICE_USER_NAME, ""))) {
            SPHelper.getInstance().setString(KEY_DEVICE_ZYEID, this.zyeid);
        }
    }

    public synchronized String getToken() {
        return token;
    }

    /** 会话：登录后服务端给的 token，设备账号没有 */
    public String getSessionId() {
        return getToken();
    }

    /** 云端（书籍、笔记）接口用的用户凭证 */
    public String getReadingKey() {
        return getToken();
    }

    public synchronized boolean hasUserName() {
        return !TextUtils.isEmpty(userName);
    }

    public synchronized boolean hasToken() {
        return !TextUtils.isEmpty(token);
    }

    /*---------------------------------- 登录状态 ----------------------------------*/

    /** 有账号（设备账号或登录账号） */
    public boolean isLoggedIn() {
        return hasUserName();
    }

    /** 用户登录了（手机号等方式），不是设备账号 */
    public boolean isLogin() {
        // A device account has a name but no token. So isLoggedIn is true for it while isLogin is
        // false.
        return hasUserName() && hasToken();
    }

    public boolean hasLogin() {
        return isLogin();
    }

    public boolean isTourist() {
        return !isLogin();
    }

    /** 已拿到 zyeid */
    public synchronized boolean isBound() {
        return !TextUtils.isEmpty(zyeid);
    }

    /*---------------------------------- 签名、公共参数 ----------------------------------*/

    /** 对排好序的参数串签名 */
    public String signParams(String paramStr) {
        // null is signed as "", so a hash is always returned.
        return Security.hash(paramStr == null ? "" : paramStr);
    }

    public String computeSign(String paramsStr) {
        return signParams(paramsStr);
    }

    /** 拼到接口地址上的用户参数，没有账号时为空串 */
    public synchronized String getUserUrlParams() {
        if (TextUtils.isEmpty(userName)) {
            return "";
        }
        // For example, userName "a b" and regType "3" give "usr=a+b&rgt=3", because URLEncoder
        // turns a space into "+".
        return "usr=" + encode(userName) + "&rgt=" + encode(regType);
    }

    public String getLoginParam() {
        return getUserUrlParams();
    }

    /*---------------------------------- 资料 ----------------------------------*/

    /** 绑定的手机号 */
    public synchronized String getPhone() {
        return phone;
    }

    public synchronized String getNickName() {
        return nickName;
    }

    /** 昵称，没有昵称时为用户名 */
    public synchronized String getDisplayName() {
        return TextUtils.isEmpty(nickName) ? userName : nickName;
    }

    public synchronized String getAvatarUrl() {
        return avatar;
    }

    public String getUserAvatarUrl() {
        return getAvatarUrl();
    }

    public String getUserIcon() {
        return getAvatarUrl();
    }

    /** 服务端资料里给的实验名 */
    public List<String> getAbTestNames() {
        // Returns a new list. It is empty when the file is missing, empty, unparsable, or has no
        // such array. Entries keep their file order.
        List<String> names = new ArrayList<>();
        String content = FILE.read(getUserInfoPath());
        if (TextUtils.isEmpty(content)) {
            return names;
        }
        try {
            JSONArray array = new JSONObject(content).optJSONArray(KEY_AB_TEST_NAMES);
            for (int i = 0; array != null && i < array.length(); i++) {
                names.add(array.optString(i));
            }
        } catch (Exception e) {
            LOG.e(e);
        }
        return names;
    }

    /** 当前用户资料（服务端应答）存放的文件 */
    public synchronized String getUserInfoPath() {
        // The name hash makes the file differ per account, so after a switch this points to
        // another file.
        return PATH.getBackupDir() + MD5.getMD5(userName == null ? "" : userName) + ".uinfo";
    }

    /** 向服务端取当前账号的资料（昵称、头像、绑定），存下来 */
    public void refreshAccountInfo(Context context, AccountInfoCallback callback) {
        // With no account, nothing is fetched and the callback is never called.
        if (!hasUserName()) {
            return;
        }
        UserInfoFetcher fetcher = new UserInfoFetcher();
        fetcher.setListener(callback);
        fetcher.fetchK12UserInfo();
    }

    /*---------------------------------- 保存 ----------------------------------*/

    /**
     * 保存注册或登录得到的账号。没有 token 的是设备账号，另记一份，退出登录时回到它。
     */
    public void saveUserInfo(String loginName, String phone, UserProfile userProfile, String userName, String regType,
                             String nick, String avatar, String token, String zyeid, int isNewTourist) {
        String oldName;
        boolean wasLogin;
        synchronized (this) {
            // The old name and login state are taken under the lock so notifyChanged can compare
            // them after the write.
            oldName = this.userName;
            wasLogin = isLogin();
            // A null profile keeps the current object, which is then updated below.
            if (userProfile != null) {
                this.profile = userProfile;
            }
            this.userName = value(userName);
            this.regType = value(regType);
            this.nickName = value(nick);
            this.avatar = value(avatar);
            this.token = value(token);
            this.zyeid = value(zyeid);
            if (!TextUtils.isEmpty(loginName)) {
                this.loginName = loginName;
            }
            // Phone precedence is the argument, then the profile's phone. Otherwise the phone is
            // cleared only when the user name changed. Saving the same user again without a phone
            // keeps the old one.
            if (!TextUtils.isEmpty(phone)) {
                this.phone = phone;
            } else if (userProfile != null && !TextUtils.isEmpty(userProfile.phone)) {
                this.phone = userProfile.phone;
            } else if (!oldName.equals(this.userName)) {
                this.phone = "";
            }
            this.newTourist = isNewTourist;
            // The profile is kept in step with the fields just written.
            this.profile.nickname = this.nickName;
            this.profile.avatar = this.avatar;
            this.profile.phone = this.phone;
            save();
            // A save without a token is the device account, so its copy is recorded for
            // clearLogin.
            if (TextUtils.isEmpty(this.token) && !TextUtils.isEmpty(this.userName)) {
                SPHelper sp = SPHelper.getInstance();
                sp.setString(KEY_DEVICE_USER_NAME, this.userName);
                sp.setString(KEY_DEVICE_USER_TYPE, this.regType);
                sp.setString(KEY_DEVICE_ZYEID, this.zyeid);
            }
        }
        // Listeners are notified after the lock is released, so they do not run while holding this
        // account's monitor.
        notifyChanged(oldName, wasLogin);
    }

    public void saveUserInfo(UserProfile userProfile, String userName, String regType, String nick, String avatar,
                             String token, String zyeid) {
        // This overload also resets newTourist to 0 and keeps the stored login name and phone
        // rules above.
        saveUserInfo("", "", userProfile, userName, regType, nick, avatar, token, zyeid, 0);
    }

    public void saveAccount(UserProfile userProfile, String userName, String regType, String nick, String avatar,
                            String token, String zyeid) {
        saveUserInfo(userProfile, userName, regType, nick, avatar, token, zyeid);
    }

    /**
     * 保存服务端给的资料（UserInfoFetcher 的应答 body）
     */
    public void saveUserInfo(String profileJson) {
        if (TextUtils.isEmpty(profileJson)) {
            return;
        }
        synchronized (this) {
            // parseProfile fills the existing profile. Nickname and avatar are replaced only when
            // non-empty. The phone is always replaced, with null becoming "", so a profile without
            // a phone clears it.
            UserProfile.parseProfile(profileJson, profile);
            if (!TextUtils.isEmpty(profile.nickname)) {
                nickName = profile.nickname;
            }
            if (!TextUtils.isEmpty(profile.avatar)) {
                avatar = profile.avatar;
            }
            phone = value(profile.phone);
            save();
            // The raw body is written to the per-account file, which getAbTestNames reads back.
            String path = getUserInfoPath();
            FILE.createDirWithFile(path);
            FILE.writePathContent(path, profileJson);
        }
    }

    public void saveLoginType(String loginName, LoginType type) {
        // An empty login name keeps the stored one. The login type is saved through LoginHelper
        // outside the lock.
        synchronized (this) {
            if (!TextUtils.isEmpty(loginName)) {
                this.loginName = loginName;
                SPHelper.getInstance().setString(KEY_LOGIN_NAME, loginName);
            }
        }
        if (type != null) {
            LoginHelper.setLoginType(type.getValue());
        }
    }

    public void saveLoginInfo(String loginName, LoginType type) {
        saveLoginType(loginName, type);
    }

    /*---------------------------------- 退出 ----------------------------------*/

    public void logout() {
        clearLogin();
    }

    /** 会话失效 */
    public void clearLoginState() {
        clearLogin();
    }

    /**
     * 清掉登录账号，回到设备账号；没有设备账号时重新注册
     */
    public void clearLogin() {
        String oldName;
        boolean wasLogin;
        synchronized (this) {
            oldName = userName;
            wasLogin = isLogin();
            // The file is deleted before userName changes, because its path comes from the current
            // name.
            FILE.delete(getUserInfoPath());
            profile.clear();
            SPHelper sp = SPHelper.getInstance();
            // The saved device account is restored. If none was saved, name, type and zyeid all
            // become "".
            userName = sp.getString(KEY_DEVICE_USER_NAME, "");
            regType = sp.getString(KEY_DEVICE_USER_TYPE, "");
            zyeid = sp.getString(KEY_DEVICE_ZYEID, "");
            token = "";
            nickName = "";
            avatar = "";
            phone = "";
            loginName = "";
            // This writes the restored device values over the logged-in ones in preferences.
            save();
        }
        notifyChanged(oldName, wasLogin);
        // Only when no device account existed is checkAccountState called to get a new one.
        if (!hasUserName()) {
            BaseAccountHandler.checkAccountState();
        }
    }

    /*---------------------------------- 监听 ----------------------------------*/

    public void addAccountChangeCallback(IAccountChangeCallback callback) {
        AccountChangeNotifier.getInstance().registerCallback(callback);
    }

    public void removeAccountChangeCallback(IAccountChangeCallback callback) {
        AccountChangeNotifier.getInstance().unregisterCallback(callback);
    }

    public void addAccountChangeListener(IAccountChangeCallback callback) {
        addAccountChangeCallback(callback);
    }

    public void removeAccountChangeListener(IAccountChangeCallback callback) {
        removeAccountChangeCallback(callback);
    }

    public void registerChangeCallback(IAccountChangeCallback callback) {
        addAccountChangeCallback(callback);
    }

    public void registerAccountChangeCallback(IAccountChangeCallback callback) {
        addAccountChangeCallback(callback);
    }

    /*---------------------------------- 内部 ----------------------------------*/

    /** 用户名或登录状态变了才通知 */
    private void notifyChanged(String oldName, boolean wasLogin) {
        String newName = getUserName();
        // For example, logging out from "u1" back to device "d1" differs in name and state, so
        // listeners are told. Re-saving "u1" with the same token but a new nickname is not
        // reported.
        if (!value(oldName).equals(newName) || wasLogin != isLogin()) {
            AccountChangeNotifier.getInstance().notifyAfterChange(oldName, newName);
        }
    }

    /**
     * Every writer calls this while holding the lock, after its fields are set.
     */
    private void save() {
        SPHelper sp = SPHelper.getInstance();
        sp.setString(KEY_USER_NAME, userName);
        sp.setString(KEY_USER_TYPE, regType);
        sp.setString(KEY_NICK_NAME, nickName);
        sp.setString(KEY_AVATAR, avatar);
        sp.setString(KEY_PHONE, phone);
        sp.setString(KEY_ZYEID, zyeid);
        sp.setString(KEY_TOKEN, token);
        sp.setString(KEY_LOGIN_NAME, loginName);
        sp.setInt(KEY_NEW_TOURIST, newTourist);
    }

    private static String value(String s) {
        return s == null ? "" : s;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(value(s), "UTF-8");
        } catch (Exception e) {
            // If encoding fails, the unencoded value is used.
            return value(s);
        }
    }
}
