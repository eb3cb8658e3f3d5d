// Stand-in for a MetaSec security SDK constant holder (the SDK is not shipped).
package ms.bz.bd.c.Pgl;

public class pblz {
    public static int ciHchNciH45;
}
