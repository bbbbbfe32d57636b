package com.qk.plugin.customservice;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

/**
 * What the picker returned, with the type the page asked for, carried from onActivityResult to
 * the background handler through the EventBus.
 */
public class ResultWrapper {

    public List<LocalMedia> result;
    private String type;

    /**
     * The type is the one the page asked for, kept so the handler knows what the result is meant
     * for.
     */
    public ResultWrapper(List<LocalMedia> result, String type) {
        this.result = result;
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
