package com.elnonia.data.result;

/**
 * The outcome of a request: one of the {@link ResultCode}s.
 */
public class ActionResult {
    public String code;

    public ActionResult(String code) {
        this.code = code;
    }
}
