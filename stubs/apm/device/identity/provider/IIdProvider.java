// Stand-in for the APM SDK's id provider interface.
package apm.device.identity.provider;

public interface IIdProvider {
    String getUserId();

    String getDid();
}
