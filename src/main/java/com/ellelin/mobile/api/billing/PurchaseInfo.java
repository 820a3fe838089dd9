/*
 * Mutable bean for one store purchase, filled through setters and read back through getters. The
 * single productId field backs both the productId and sku accessors, so setting either one changes
 * what both return. Nothing is checked or derived; each getter returns exactly what was last
 * stored.
 */
package com.ellelin.mobile.api.billing;

/**
 * A store purchase. The Java front end calls the product id its sku; both names are one field.
 * extra holds the store's signature of json (base64).
 */
public class PurchaseInfo {
    private String productId;
    private String extra;
    /**
     * Primitive flags start false, so a new PurchaseInfo is neither pending, a subscription nor
     * owned until a setter says so.
     */
    private boolean pending;
    private String json;
    private String orderId;
    private String transactionId;
    private boolean subscription;
    private String purchaseToken;
    private String yookassaShopId;
    private String itemId;
    private boolean owned;

    /**
     * Every string starts null until its setter runs.
     */
    public PurchaseInfo() {
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * Same value as getProductId, for callers that use the sku name.
     */
    public String getSku() {
        return productId;
    }

    /**
     * Writes the same field as setProductId; the later of the two calls wins.
     */
    public void setSku(String sku) {
        this.productId = sku;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public boolean getPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public boolean getSubscription() {
        return subscription;
    }

    public void setSubscription(boolean subscription) {
        this.subscription = subscription;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getYookassaShopId() {
        return yookassaShopId;
    }

    public String getItemId() {
        return itemId;
    }

    public boolean getOwned() {
        return owned;
    }

    public void setOwned(boolean owned) {
        this.owned = owned;
    }

    @Override
    public String toString() {
        // Only productId, orderId, pending and subscription are printed. The json, extra and
        // purchaseToken values stay out of the text.
        return "PurchaseInfo{productId=" + productId + ", orderId=" + orderId + ", pending=" + pending
                + ", subscription=" + subscription + "}";
    }
}
