// Small working replacement for easybarrage (not served): one barrage (bullet comment) text.
package com.kd.easybarrage;

public class Barrage {

    private final String content;

    public Barrage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
