/*
 * Signals that a connection can't be switched on this device, for lack of hardware or of a usable
 * platform method.
 */
package com.telsavan.batterysaver.connections;

public class CantPerformOnThisDeviceException extends Exception {

}
