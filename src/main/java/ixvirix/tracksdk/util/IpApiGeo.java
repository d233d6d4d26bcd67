package ixvirix.tracksdk.util;

/**
 * The part of the ip-api.com JSON answer that CommonUtils reads.
 */
public class IpApiGeo {
    public String countryCode;
}
