/*
 * Reads test IDs and keys from the test-tools AppId entries, returning null when an entry is
 * disabled.
 */
package com.torbedor.iReader.adThird;

import com.cy.library.test_tools.dialog.appid.AppId;

/**
 * 测试时，通用三方广告SDK的测试key等信息
 */
public class TestAppIds
{
    /**
     * @return FL测试ID
     */
    public static String getFlTestId()
    {
        // Any Throwable, including an error raised while loading AppId, becomes null, so callers
        // must handle null.
        try
        {
            return AppId.FL.isEnable ? AppId.FL.testId : null;
        }
        catch (Throwable throwable)
        {
            return null;
        }
    }

    /**
     * @return Sigmob测试ID
     */
    public static String getSigmobTestId()
    {
        try
        {
            return AppId.Sigmob.isEnable ? AppId.Sigmob.testId : null;
        }
        catch (Throwable throwable)
        {
            return null;
        }
    }

    /**
     * @return Sigmob Test Key
     */
    public static String getSigmobTestKey()
    {
        try
        {
            // Gated on the same Sigmob isEnable flag as the test ID.
            return AppId.Sigmob.isEnable ? AppId.Sigmob.testKey : null;
        }
        catch (Throwable throwable)
        {
            return null;
        }
    }
}
