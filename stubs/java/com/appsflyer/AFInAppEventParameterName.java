package com.appsflyer;

/** Stand-in for AppsFlyer's event parameter names. */
public class AFInAppEventParameterName {
    public static final String CONTENT_ID = "af_content_id";
    public static final String CONTENT_TYPE = "af_content_type";
    public static final String COUNTRY = "af_country";
    public static final String CURRENCY = "af_currency";
    public static final String PRICE = "af_price";
    public static final String REVENUE = "af_revenue";
}
