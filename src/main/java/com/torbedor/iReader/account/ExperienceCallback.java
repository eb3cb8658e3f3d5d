/*
 * Callback for experience data: the info, a result response, or an error with a retry value.
 */
package com.torbedor.iReader.account;

public interface ExperienceCallback {
    void onExperienceInfo(ExperienceInfo info);

    void onExperienceResult(AccountExperienceResp resp);

    void onExperienceError(int retry);
}
