package com.ga.g.sdk.m.p.f.a;

/** A request of the ad SDK: its URL and body (null: none). */
public class Request {
    /**
     * Package-private, so only classes of this package read these fields.
     */
    final String url;
    final String body;

    public Request(String url, String body) {
        this.url = url;
        this.body = body;
    }
}
