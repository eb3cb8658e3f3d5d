/*
 * Reports a platform authorization's outcome; the status constants are 1 (success), 2 (failure)
 * and 3 (cancel).
 */
package com.torbedor.iReader.thirdAuthor;

/**
 * 第三方授权回调
 */

public interface AuthCallback {
    
    int STATUS_SUCCESS = 1;
    int STATUS_FAILURE = STATUS_SUCCESS + 1;
    int STATUS_CANCEL = STATUS_FAILURE + 1;

    void onResult(String platform, int status, AuthResult authResult, String msgInfo);
}
