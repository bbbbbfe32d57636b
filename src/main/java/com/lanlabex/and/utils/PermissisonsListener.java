/*
 * Callback for the outcome of a permission check or request: true when satisfied, false otherwise.
 */
package com.lanlabex.and.utils;

public interface  PermissisonsListener{
    void Permissisons(boolean isOk);
}
