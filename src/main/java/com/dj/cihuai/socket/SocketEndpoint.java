/*
 * Lets ExitProtocol and SocketReader act on either the client or the server.
 */
package com.dj.cihuai.socket;

public interface SocketEndpoint {

    void send(String message);

    void shutDown();
}
