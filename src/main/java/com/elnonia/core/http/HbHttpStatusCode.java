package com.elnonia.core.http;

/**
 * HTTP status codes that HbHttpClient tells apart. Only Ok lets a reply body through; every other
 * status, known or not, ends as a null body.
 */
public enum HbHttpStatusCode {
    Ok(200),
    Created(201),
    Accepted(202),
    NoContent(204),
    MovedPermanently(301),
    Found(302),
    NotModified(304),
    BadRequest(400),
    Unauthorized(401),
    Forbidden(403),
    NotFound(404),
    MethodNotAllowed(405),
    RequestTimeout(408),
    InternalServerError(500),
    BadGateway(502),
    ServiceUnavailable(503),
    GatewayTimeout(504),
    /**
     * Any status that has no constant of its own.
     */
    Unknown(-1);

    private final int mCode;

    HbHttpStatusCode(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }

    /**
     * Maps a numeric status to its constant; never returns null (an unlisted status gives Unknown).
     */
    public static HbHttpStatusCode valueOf(int code) {
        for (HbHttpStatusCode status : values()) {
            if (status.mCode == code) {
                return status;
            }
        }
        return Unknown;
    }
}
