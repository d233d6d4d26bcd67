package ixvirix.tracksdk.util;

/**
 * The part of the ipinfo.io JSON answer that CommonUtils reads.
 */
public class Geo2 {
    public String country;
}
