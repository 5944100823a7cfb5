package com.selrifen.v5.database;

/**
 * A row of the local receipt table: order id, receipt JSON and time (seconds, as text).
 * A missing row reads as a LogReceipt with empty fields.
 */
public class LogReceipt {

    private String orderId = "";
    private String receipt = "";
    private String time = "";

    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public String getReceipt() { return receipt; }
    public void setReceipt(String receipt) { this.receipt = receipt; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
}
