package ixvirix.tracksdk.util;

/**
 * The part of the ipinfo.io JSON answer that CommonUtils reads.
 */
public class IpInfoGeo {
    public String country;
}
