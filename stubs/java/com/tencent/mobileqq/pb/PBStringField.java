// Stand-in for the QQ mini-game SDK's protobuf runtime (not served): a string field of a message.
package com.tencent.mobileqq.pb;

public class PBStringField {
    private String value = "";

    public String get() {
        return value;
    }

    public void set(String value) {
        this.value = value;
    }
}
