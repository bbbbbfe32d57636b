// Small working replacement for EasyHttp (not served): request methods.
package com.hjq.http.model;

public enum HttpMethod {
    GET
}
