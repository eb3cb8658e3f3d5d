// Stand-in for the MetaSec security SDK's config base type (the SDK is not shipped).
package ms.bz.bd.c.Pgl;

public class pblv {
}
