// Stand-in for the MetaSec security SDK's delegate type (the SDK is not shipped; none is ever created).
package ms.bz.bd.c.Pgl;

public interface p0 extends q0.pgla {
}
