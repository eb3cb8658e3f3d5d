package com.torbedor.iReader.Plug.Service;

/**
 * Document feature service: how much text of a document is sampled and in which direction, and the
 * feature strings by key.
 */
public interface IPlugDFService {

    /**
     * @return true when the sample is read backwards from the position
     */
    boolean getDocDirction();

    int getDocStrLen();

    String getFeatureStr(String key);
}
