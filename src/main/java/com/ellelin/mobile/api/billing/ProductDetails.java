package com.ellelin.mobile.api.billing;

/**
 * A product as the store lists it. The Java front end calls the product id its sku; both names are
 * one field. priceMicros is the price in millionths of the currency unit, priceAmount in its
 * hundredths; data is the store's own description of the product (JSON).
 */
public class ProductDetails {
    private String productId;
    private String type;
    private String title;
    private String productDescription;
    private String price;
    private long priceAmount;
    private long priceMicros;
    private String priceCurrencyCode;
    private String localeIdentifier;
    private int subscriptionLength;
    private String subscriptionPeriodUnit;
    private String data;
    private String extra;
    private boolean valid;

    public ProductDetails() {
    }

    public String getProductId() {
        return productId;
    }

    public String getSku() {
        return productId;
    }

    public void setSku(String sku) {
        this.productId = sku;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public long getPriceAmount() {
        return priceAmount;
    }

    public long getPriceMicros() {
        return priceMicros;
    }

    public void setPriceMicros(long priceMicros) {
        this.priceMicros = priceMicros;
        this.priceAmount = priceMicros / 10000;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getLocaleIdentifier() {
        return localeIdentifier;
    }

    public void setLocaleIdentifier(String localeIdentifier) {
        this.localeIdentifier = localeIdentifier;
    }

    public int getSubscriptionLength() {
        return subscriptionLength;
    }

    public String getSubscriptionPeriodUnit() {
        return subscriptionPeriodUnit;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getExtra() {
        return extra;
    }

    public boolean getValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    /**
     * The store's description when there is one, else the product id.
     */
    @Override
    public String toString() {
        return data != null ? data : String.valueOf(productId);
    }
}
