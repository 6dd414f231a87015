package com.elnonia.data.result;

/**
 * Outcome codes of {@link ActionResult}.
 */
public class ResultCode {
    public static final String SUCCESS = "success";
    public static final String FAILURE = "failure";
}
