/*
 * Holds a server response's status, message and typed payload; loadIdeas's callbacks read its data
 * field for the fetched page cache.
 */
package com.torbedor.iReader.idea;

public class IdeaResult<T> {

    public int status;
    public String message;
    public T data;

}
