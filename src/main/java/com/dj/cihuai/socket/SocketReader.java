/*
 * Reads characters from one socket into a growing buffer until both frame tags are present, then
 * hands the buffer to ExitProtocol. An exit message ends the loop; any other message is discarded.
 * The finally block closes the socket however the loop ends: by exit, end of stream, an oversize
 * buffer or an exception.
 */
package com.dj.cihuai.socket;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.Socket;
import java.nio.CharBuffer;

public class SocketReader implements Runnable {

    private SocketEndpoint endpoint;
    private Socket socket;
    private SocketWriter writer;
    private StringBuilder buffer = new StringBuilder();

    public SocketReader(Socket socket, SocketWriter writer, SocketEndpoint endpoint) {
        this.socket = socket;
        this.endpoint = endpoint;
        this.writer = writer;
    }

    @Override
    public void run() {
        try {
            Reader reader = new InputStreamReader(socket.getInputStream());
            CharBuffer charBuffer = CharBuffer.allocate(8192);

            while ((reader.read(charBuffer)) != -1) {
                charBuffer.flip();
                buffer.append(charBuffer.toString());

                String message = buffer.toString();

                // Only checks that both tags occur somewhere, then treats the whole buffer as one
                // message; when it is not an exit, all buffered text is deleted.
                if (message.indexOf(SoapConstants.BEGIN_TAG) != -1 && message.indexOf(SoapConstants.END_TAG) != -1) {
                    if (ExitProtocol.handleMessage(endpoint, writer, message)) {
                        break;
                    }
                    buffer.delete(0, buffer.length());
                } else if (message.indexOf(SoapConstants.BEGIN_TAG) != -1) {
                    // Drops text before the first begin tag and keeps the partial frame; e.g.
                    // "xx<SOAP-BEGIN>ser" becomes "<SOAP-BEGIN>ser".
                    buffer.delete(0, buffer.indexOf(SoapConstants.BEGIN_TAG));
                }

                // Gives up once more than 16384 characters have gathered without both tags.
                if (buffer.length() > 16384) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (this.socket != null && !this.socket.isClosed()) {
                try {
                    this.socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
