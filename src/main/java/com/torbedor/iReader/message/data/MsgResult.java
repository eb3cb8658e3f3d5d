package com.torbedor.iReader.message.data;

/**
 * A server answer: {"code":0,"msg":"","body":{...}}.
 */
public class MsgResult<T> {

    public int code = -1;
    public String msg;
    public T body;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getBody() {
        return body;
    }

    public void setBody(T body) {
        this.body = body;
    }

    public boolean isSuccess() {
        return code == 0;
    }
}
