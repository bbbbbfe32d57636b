// Stand-in for the MSA OAID SDK (not served): an answer, empty (not supported, no identifiers) or with the device's identifiers.
package com.bun.miitmdid.pojo;

import com.bun.miitmdid.interfaces.IdSupplier;

public class IdSupplierImpl implements IdSupplier {

    /** {oaid, vaid, aaid}, or null: not supported. */
    private final String[] ids;

    public IdSupplierImpl() {
        this(null);
    }

    public IdSupplierImpl(String[] ids) {
        this.ids = ids;
    }

    @Override
    public boolean isSupported() {
        return ids != null;
    }

    @Override
    public boolean isLimited() {
        return false;
    }

    @Override
    public String getOAID() {
        return ids == null ? "" : ids[0];
    }

    @Override
    public String getVAID() {
        return ids == null ? "" : ids[1];
    }

    @Override
    public String getAAID() {
        return ids == null ? "" : ids[2];
    }
}
