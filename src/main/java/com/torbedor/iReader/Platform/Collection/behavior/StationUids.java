/*
 * Stores three station uids in static fields that setStationUids fills in one call; code in this
 * package or in subclasses reads them.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

public class StationUids {

    protected static String primaryStationUid;
    protected static String secondaryStationUid;
    protected static String tertiaryStationUid;


    public static void setStationUids(String primaryStationUid, String secondaryStationUid, String TertiaryStationUid) {
        StationUids.primaryStationUid = primaryStationUid;
        StationUids.secondaryStationUid = secondaryStationUid;
        StationUids.tertiaryStationUid = TertiaryStationUid;
    }


}
