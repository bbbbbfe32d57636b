// Stand-in for the MSA OAID SDK (not served): the device identifiers answer (new API).
package com.bun.miitmdid.interfaces;

public interface IdSupplier {

    boolean isSupported();

    boolean isLimited();

    String getOAID();

    String getVAID();

    String getAAID();
}
