// Stand-in for the MSA OAID SDK (not served): receives the identifiers (old API).
package com.bun.supplier;

public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier supplier);
}
