package com.torbedor.iReader.Plug;

/**
 * A plug-in's main class as the app sees it.
 */
public interface IPlug {

    /**
     * @return true when the plug-in can run on this platform
     */
    boolean setPlatform(IPlatform platform);

    int getVer();

    String getPlugInfo();
}
