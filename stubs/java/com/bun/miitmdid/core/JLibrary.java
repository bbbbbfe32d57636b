// Stand-in for the MSA OAID SDK (not served): the old API's entry point.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {

    /**
     * Empty here; the MSA SDK does its setup in this call.
     */
    public static void InitEntry(Context context) {
    }
}
