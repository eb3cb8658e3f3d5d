// Stand-in for the APM SDK's default id provider: no ids are known to it.
package apm.device.identity.provider;

public class DefaultIdProvider implements IIdProvider {
    @Override
    public String getUserId() {
        return "";
    }

    @Override
    public String getDid() {
        return "";
    }
}
