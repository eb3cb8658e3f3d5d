/*
 * Implements the document feature plugin interfaces by passing feature lookups straight to the
 * native getDFStr method, while every other member returns a fixed answer: direction false, string
 * length 10 × 1024, version 1, no plugin info, and platform accepted.
 */
package com.torbedor.iReader.Plug.Service;

import com.torbedor.iReader.Plug.IPlatform;
import com.torbedor.iReader.Plug.IPlug;

public class DocFeature implements IPlugDFService, IPlug {

    private final static int featureVersion = 1;
    private IPlatform mPlatform;

    private native String getDFStr(String key);


    @Override
    public boolean getDocDirction() {
        return false;
    }

    @Override
    public int getDocStrLen() {
        return (1024 * 10);
    }

    @Override
    public String getFeatureStr(String key) {
        return getDFStr(key);
    }

    @Override
    public int getVer() {
        return featureVersion;
    }

    @Override
    public String getPlugInfo() {
        return null;
    }


    @Override
    public boolean setPlatform(IPlatform platform) {
        return true;
    }

}
