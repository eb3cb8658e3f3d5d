/*
 * Frame markers and message bodies shared by both sides. Each message travels as BEGIN_TAG + body
 * + END_TAG, and each ace_ body acknowledges the exit request of the same name.
 */
package com.dj.cihuai.socket;

/**
 * WiFi 传输协议的消息标签 / 内容常量（客户端 / 服务端共享）。
 */
public class SoapConstants {
    /**
     * 消息起止标记。
     */
    public static final String BEGIN_TAG = "<SOAP-BEGIN>";
    public static final String END_TAG = "</SOAP-END>";

    /**
     * Sent by the client about 100 ms after connect is called.
     */
    public static final String ENTER = "enter";
    public static final String SERVER_EXIT = "server_exit";
    public static final String CLIENT_EXIT = "client_exit";
    public static final String ACE_SERVER_EXIT = "ace_server_exit";
    public static final String ACE_CLIENT_EXIT = "ace_client_exit";
}
