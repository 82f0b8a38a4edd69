package com.rentebex.beaver;

/**
 * A tracked vehicle as the screens pick it: TraceData is its one implementation.
 */
public interface Device {

    int getVehicleId();
}
