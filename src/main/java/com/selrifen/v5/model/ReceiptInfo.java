package com.selrifen.v5.model;

/**
 * A purchase with its user, role and last confirm result; kept as Gson JSON in the local
 * receipt table and sent with error notices. Gson reads and writes the fields, so only the
 * getters the code calls are here.
 */
public class ReceiptInfo {

    private String apiKey;
    private String userId;
    private String userName;
    private String orderId;
    private String receipt;
    private String packageName;
    private String purchaseToken;
    private String signature;
    private String sku;
    private String target;
    private String roleId;
    private String roleName;
    private String serverId;
    private String serverName;
    private String state;
    private int errorCode;
    private String message;

    public void setApiKey(String apiKey) { this.apiKey = apiKey; }
    public void setUserId(String userId) { this.userId = userId; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public void setReceipt(String receipt) { this.receipt = receipt; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public void setPurchaseToken(String purchaseToken) { this.purchaseToken = purchaseToken; }
    public void setSignature(String signature) { this.signature = signature; }
    public void setSku(String sku) { this.sku = sku; }
    public void setTarget(String target) { this.target = target; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public void setState(String state) { this.state = state; }
    public void setErrorCode(int errorCode) { this.errorCode = errorCode; }
    public void setMessage(String message) { this.message = message; }
}
