package com.dj.cihuai.unlock;

/**
 * Run once a locked chapter has been unlocked (bought, or freed by the user's privilege).
 */
public interface UnlockAction {
    void onUnlocked();
}
