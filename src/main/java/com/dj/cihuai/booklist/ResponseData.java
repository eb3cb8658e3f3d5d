package com.dj.cihuai.booklist;

/**
 * Answer of a book list request: result code and message, the data (the new list's id on create),
 * and how many lists a too long book list was divided into.
 */
public class ResponseData<T> {

    public int code;
    public String msg;
    public T data;
    public int partCount;
}
