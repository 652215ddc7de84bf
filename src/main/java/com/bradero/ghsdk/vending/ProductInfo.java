/*
 * Holds a price for one product offer: display text, amount in micros and currency code. It is
 * built only through Builder, because the constructor is private. Micros are millionths of the
 * currency unit, so 1990000 means 1.99.
 */
package com.bradero.ghsdk.vending;

public class ProductInfo {

    String mFormattedPrice;
    String mPriceCurrencyCode;
    long mPriceAmountMicros;

    private ProductInfo (String formattedPrice, long priceAmountMicros, String priceCurrencyCode) {
        this.mFormattedPrice = formattedPrice;
        this.mPriceAmountMicros = priceAmountMicros;
        this.mPriceCurrencyCode = priceCurrencyCode;
    }

    public String getFormattedPrice() { return mFormattedPrice; }
    public long getPriceAmountMicros() { return mPriceAmountMicros; }
    public String getPriceCurrencyCode() { return mPriceCurrencyCode; }

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        String mFormattedPrice;
        long mPriceAmountMicros;
        String mPriceCurrencyCode;

        public Builder() {}

        public Builder setFormattedPrice(String formattedPrice) { this.mFormattedPrice = formattedPrice; return this; }
        public Builder setPriceAmountMicros(long priceAmountMicros) { this.mPriceAmountMicros = priceAmountMicros; return this; }
        public Builder setPriceCurrencyCode(String priceCurrencyCode) { this.mPriceCurrencyCode = priceCurrencyCode; return this; }

        /**
         * Any field left unset is null, or 0 for the micros amount.
         */
        public ProductInfo build() { return new ProductInfo(mFormattedPrice, mPriceAmountMicros, mPriceCurrencyCode); }
    }
}
