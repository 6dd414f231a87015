package com.elnonia.core.base;

import com.elnonia.data.executor.HbExecuteResult;
import com.elnonia.data.executor.HttpExecutor;

import org.apache.http.NameValuePair;

/**
 * Base for the data contexts of the Java HTTP path. It gives them the method names and a way to
 * send requests whose reply carries nothing but the code.
 */
public class HbServiceBase {
    /**
     * HttpExecutor matches the method by reference, so these literals (interned, the same
     * objects as its own constants) must be used.
     */
    protected static final String GET = "GET";
    protected static final String POST = "POST";
    protected static final String PUT = "PUT";
    protected static final String DELETE = "DELETE";

    /**
     * Sends the pairs (as {"data":{...}} for POST and PUT, as a query for GET and DELETE) to
     * URL_HOST + segment. Only the result code is kept.
     */
    protected HbExecuteResult<Void> onlyCodeExecute(String method, final String segment, NameValuePair... params) {
        return newCodeOnlyExecutor(method, segment).execute(params);
    }

    /**
     * Sends json as it is (POST and PUT only) to URL_HOST + segment. Only the result code is kept.
     */
    protected HbExecuteResult<Void> onlyCodeExecute(String method, final String segment, String json) {
        return newCodeOnlyExecutor(method, segment).execute(json);
    }

    private HttpExecutor<Void> newCodeOnlyExecutor(String method, final String segment) {
        return new HttpExecutor<Void>(method) {
            @Override
            protected String getSegment() {
                return segment;
            }

            @Override
            protected Void parseResponse(String response) {
                return null;
            }
        };
    }
}
