// Stand-in for the MSA OAID SDK (not served): receives the identifiers (new API).
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {

    void onSupport(IdSupplier idSupplier);
}
