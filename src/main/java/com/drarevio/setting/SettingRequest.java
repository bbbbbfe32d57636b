/*
 * Declares a single start action that each setting request carries out.
 */
package com.drarevio.setting;

public interface SettingRequest {
    void start();
}
