/*
 * A mutable holder with a getter and setter per field. Nothing is checked, so any field may stay
 * null or zero until set, and toString prints all six.
 */
package com.sybenex.android.mop.internal;

/**
 * What the latency log reports: where the device is, the measured server and network, and the two
 * latencies.
 */
public class LatencyInfo {
    /**
     * Location fields are plain strings; the class neither validates nor formats them.
     */
    private String mCountry;
    private String mCity;
    private String mRegionCode;
    /**
     * The two latencies are floats that stay 0 until set; no unit is fixed here.
     */
    private float mSimplePingLatency;
    private float mHttpPingLatency;
    private String mNetwork;

    public String getCountry() {
        return mCountry;
    }

    public void setCountry(String country) {
        mCountry = country;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public String getRegionCode() {
        return mRegionCode;
    }

    public void setRegionCode(String regionCode) {
        mRegionCode = regionCode;
    }

    public float getSimplePingLatency() {
        return mSimplePingLatency;
    }

    public void setSimplePingLatency(float simplePingLatency) {
        mSimplePingLatency = simplePingLatency;
    }

    public float getHttpPingLatency() {
        return mHttpPingLatency;
    }

    public void setHttpPingLatency(float httpPingLatency) {
        mHttpPingLatency = httpPingLatency;
    }

    public String getNetwork() {
        return mNetwork;
    }

    public void setNetwork(String network) {
        mNetwork = network;
    }

    @Override
    public String toString() {
        // Null strings print as null, since string concatenation turns a null reference into that
        // word.
        return "LatencyInfo{country=" + mCountry + ", city=" + mCity + ", regionCode=" + mRegionCode
                + ", simplePingLatency=" + mSimplePingLatency + ", httpPingLatency=" + mHttpPingLatency
                + ", network=" + mNetwork + "}";
    }
}
