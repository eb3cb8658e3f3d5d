// Stand-in for the server-config constants of the Noah (Elravo) ad SDK (the SDK is not shipped).
package com.elravo.sdk.business.config.server;

public class config {
    public enum ServerConfigType {
        IQ,
        QUIZ
    }
}
