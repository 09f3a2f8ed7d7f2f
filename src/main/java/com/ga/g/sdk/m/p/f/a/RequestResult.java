package com.ga.g.sdk.m.p.f.a;

/** The result of a request of the ad SDK: the HTTP status (-1: none) and the body or error. */
public class RequestResult {
    final int code;
    final String text;

    RequestResult(int code, String text) {
        this.code = code;
        this.text = text;
    }

    /**
     * For example, code 200 and text "ok" give "200 ok".
     */
    public String summary() {
        return code + " " + text;
    }
}
