/*
 * Keeps the unlock privilege's expiry in memory and in SPHelper preferences, encrypting the expiry
 * timestamp with AES before storing it. The constructor loads the saved date and the decrypted
 * time into a fresh PrivilegeData. updatePrivilege writes back only the fields that changed and,
 * if any did, sends a local broadcast. isPrivilegeValid compares the expiry against server or
 * phone time divided by 1000.
 */
package com.torbedor.iReader.privilege;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.tools.AES;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;

public class PrivilegeManager2 {

    private PrivilegeData privilegeData;

    private String secretKey;

    public PrivilegeManager2() {
        // Loads eagerly, so privilegeData is set as soon as the object exists.
        loadPrivilege();
    }

    private long getServerTime() {
        return Util.getServerTimeOrPhoneTime();
    }

    private String loadExpireDate() {
        return SPHelper.getInstance().getString(PrivilegeConstants.KEY_UNLOCK_EXPIRE_DATE, "");
    }

    private void loadPrivilege() {
        privilegeData = new PrivilegeData();
        privilegeData.setExpireTime(loadExpireTime());
        privilegeData.setExpireDate(loadExpireDate());
    }

    private void saveExpireStamp(String expireStamp) {
        SPHelper.getInstance().setString(PrivilegeConstants.KEY_UNLOCK_EXPIRE_STAMP, expireStamp);
    }

    private void saveExpireTime(long expireTime) {
        String expireStamp = "";
        try {
            // The timestamp is stored only as AES ciphertext under KEY_UNLOCK_EXPIRE_STAMP; if
            // encryption throws, nothing is written and the old stamp stays.
            expireStamp = AES.encrypt(String.valueOf(expireTime), getSecretKey());
            saveExpireStamp(expireStamp);
        } catch (Exception e) {
            CrashHandler.throwCustomCrash("PRIVILEGE_CRASH", e);
            e.printStackTrace();
        }
    }

    private void saveExpireDate(String expireDate) {
        SPHelper.getInstance().setString(PrivilegeConstants.KEY_UNLOCK_EXPIRE_DATE, expireDate);
    }

    private String getSecretKey() {
        // Derived from SECRET_SEED on first use and cached for this instance.
        if (TextUtils.isEmpty(secretKey)) {
            secretKey = AES.getSecretKey(PrivilegeConstants.SECRET_SEED);
        }
        return secretKey;
    }

    private String loadExpireStamp() {
        return SPHelper.getInstance().getString(PrivilegeConstants.KEY_UNLOCK_EXPIRE_STAMP, "");
    }

    private long loadExpireTime() {

        String needDecryptText = loadExpireStamp();
        // Returns -1 when no stamp is stored, the plaintext is empty, or decryption or parsing
        // fails; -1 never exceeds a positive time, so the privilege then reads as invalid.
        if (!STR.isEmptyNull(needDecryptText)) {
            try {
                String decryptText = AES.decrypt(needDecryptText, getSecretKey());
                return STR.isEmptyNull(decryptText) ? -1 : Long.parseLong(decryptText);
            } catch (Exception e) {
                CrashHandler.throwCustomCrash("PRIVILEGE_CRASH", e);
                e.printStackTrace();
            }
        }
        return -1;
    }

    public void updatePrivilege(PrivilegeData data) {
        if (data == null) {
            return;
        }
        LOG.APM_I(LOG.DJ_APM_OPEN_VIP, "更新解锁，有声类型特权信息：" + data.toString());
        boolean updated = false;
        if (privilegeData != null) {
            // Each field is compared and saved on its own, so a change to the date alone leaves
            // the stored stamp untouched.
            if (!privilegeData.getExpireDate().equals(data.getExpireDate())) {
                privilegeData.setExpireDate(data.getExpireDate());
                saveExpireDate(data.getExpireDate());
                updated = true;
            }

            if (privilegeData.getExpireTime() != data.getExpireTime()) {
                privilegeData.setExpireTime(data.getExpireTime());
                saveExpireTime(data.getExpireTime());
                updated = true;
            }
        } else {
            privilegeData = data;
            saveExpireDate(data.getExpireDate());
            saveExpireTime(data.getExpireTime());
            updated = true;
        }

        // Receivers hear of a change only when a stored value actually differed, so sending the
        // same data twice broadcasts once.
        if (updated) {
            sendUnlockBroadcast();
        }
    }

    public void clear() {
        // Blanks both preferences, then reloads from them so memory matches the cleared storage.
        saveExpireDate("");
        saveExpireStamp("");
        privilegeData = null;
        loadPrivilege();
    }

    public boolean isPrivilegeValid() {
        // With a time of 1,700,000,000,000 the expiry must exceed 1,700,000,000 to count; a
        // non-positive time makes it invalid. getServerTime is read twice, so the two reads may
        // differ slightly.
        return getServerTime() > 0 && getExpireTime() > (getServerTime() / 1000);
    }

    public long getExpireTime() {
        // Falls back to reading storage when no data is held.
        return privilegeData != null ? privilegeData.getExpireTime() : loadExpireTime();
    }

    public void sendUnlockBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.torbedor.iReader.dj.unlockprivilegeBroadCast");
        // LocalBroadcastManager keeps the broadcast inside this app's process.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(APP.getAppContext());
        localBroadcastManager.sendBroadcast(intent);
    }

    public String getExpireDate() {
        return privilegeData != null ? privilegeData.getExpireDate() : loadExpireDate();
    }

}
