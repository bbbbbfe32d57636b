// Small working replacement for Walle (not served): the channel read from the APK.
package com.meituan.android.walle;

import java.util.Map;

public class ChannelInfo {

    private final String channel;
    private final Map<String, String> extraInfo;

    public ChannelInfo(String channel, Map<String, String> extraInfo) {
        this.channel = channel;
        this.extraInfo = extraInfo;
    }

    /** The "channel" value; null when the block has none. */
    public String getChannel() {
        return channel;
    }

    /** Every other key of the block, with its value as text. */
    public Map<String, String> getExtraInfo() {
        return extraInfo;
    }
}
