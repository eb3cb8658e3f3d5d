// Stand-in for the MetaSec security SDK's core (the SDK is not shipped): it never initializes and creates no delegate.
package ms.bz.bd.c.Pgl;

import android.content.Context;

import java.util.Map;

public class q0 {
    public static int ciHchNjiNjiNN45;

    /** The delegate interface the app's MetaSecDelegate forwards to. */
    public interface pgla {
        String getToken();
        Map<String, String> ciHchN33(String rid, byte[] data);
        void ciHchNciH45(String entry);
        void ciHchNjiNchNN45(String scope);
        void ciHchNjiNjiN(int value);
        void ciHchNjiNjiNN45(String fetchScope);
        void jiciHchNjiNciHNN456(String rid);
    }

    /** Creates the delegate of a group: none here. */
    public static p0 ciHchNjiNjiNN45(String groupID) {
        return null;
    }

    /** Initializes the SDK: refused, the SDK is absent. */
    public static boolean ciHchNjiNchNN45(Context context, pblv config) {
        return false;
    }

    /** Registers an app id: nothing to register with. */
    public static void ciHchNciH45(String appID) {
    }
}
