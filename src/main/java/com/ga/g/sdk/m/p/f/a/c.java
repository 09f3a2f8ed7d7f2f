package com.ga.g.sdk.m.p.f.a;

/** The result of a request of the ad SDK: the HTTP status (-1: none) and the body or error. */
public class c {
    final int code;
    final String text;

    c(int code, String text) {
        this.code = code;
        this.text = text;
    }

    public String a() {
        return code + " " + text;
    }
}
