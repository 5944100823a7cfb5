/*
 * Plain bean of four purchase fields set and read through accessors with no checks; String fields
 * left unset stay null and the numbers stay 0.
 */
package com.selrifen.v5.model;

/**
 * A confirmed purchase handed to the game, taken from the purchase's original JSON.
 */
public class GMOPaymentResult {

    private String packageName;
    private String productId;
    /**
     * Stored as a long, so values beyond the int range are kept whole.
     */
    private long purchaseTime;
    private int purchaseState;

    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public long getPurchaseTime() { return purchaseTime; }
    public void setPurchaseTime(long purchaseTime) { this.purchaseTime = purchaseTime; }
    public int getPurchaseState() { return purchaseState; }
    public void setPurchaseState(int purchaseState) { this.purchaseState = purchaseState; }
}
