/*
 * A plain mutable bean with a no-argument constructor and a getter and setter for each field. Its
 * property names match the keys of the cache entries that GooglePayModule.init receives in the
 * tests.
 */
package io.dcloud.uniplugin.bean;

/**
 * One order that JS started and keeps in its cache: its pay number, the Google product and the
 * time it was made, in milliseconds.
 */
public class PayCache {
    private String payNo;
    private String googleProductId;
    /**
     * Epoch milliseconds, the scale of System.currentTimeMillis, which the tests use to build
     * these values.
     */
    private long time;

    public String getPayNo() {
        return payNo;
    }

    public void setPayNo(String payNo) {
        this.payNo = payNo;
    }

    public String getGoogleProductId() {
        return googleProductId;
    }

    public void setGoogleProductId(String googleProductId) {
        this.googleProductId = googleProductId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
