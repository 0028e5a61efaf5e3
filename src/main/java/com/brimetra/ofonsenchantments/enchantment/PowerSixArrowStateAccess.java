/*
 * Accessors an arrow implements to hold its Power VI shot state, its client visual flag and its
 * diagnostic tick counter.
 */
package com.brimetra.ofonsenchantments.enchantment;

public interface PowerSixArrowStateAccess {
    PowerSixHandler.ShotState ofon$getPowerSixShotState();

    void ofon$setPowerSixShotState(PowerSixHandler.ShotState state);

    boolean ofon$hasClientPowerSixVisual();

    void ofon$setClientPowerSixVisual(boolean visible);

    int ofon$nextDiagnosticTick();
}
