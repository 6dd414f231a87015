/*
 * Pairs a status code string with a parsed payload, which HttpExecutor fills only when the code is
 * "200".
 */
package com.elnonia.data.executor;

public class HbExecuteResult<T>{
    public String code;
    public T data;
}
