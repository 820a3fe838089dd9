/*
 * Sends Google Analytics hits through one Tracker created by initGoogleAnalytics, which must run
 * before either emit method. emitEvent builds a plain event hit from its arguments.
 * emitStatisticsEvent turns a flat key/value array into a map and passes it to emit. emit sends a
 * purchase hit only for the event name "transaction" and does nothing for any other name.
 */
package com.ellelin.mobile.api.statistics.ga;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.ellelin.mobile.android.AndroidModules;

import java.util.HashMap;
import java.util.Map;

public final class GoogleAnalyticsSdk {
    private Tracker tracker;
    public void emitStatisticsEvent(String eventName, String[] data) {
        Map<String, String> values =  mapFromArray(data);
        emit(eventName, values);
    }

    public void emitEvent(String category, long value, boolean valueSpecified, String action, String label) {
        HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
        event.setCategory(category);
        // Without the flag no value is put on the hit, so an explicit 0 and an absent value are
        // sent differently.
        if (valueSpecified) {
            event.setValue(value);
        }
        event.setAction(action);
        event.setLabel(label);
        tracker.send(event.build());
    }

    public void initGoogleAnalytics(String trackingId) {
        tracker = GoogleAnalytics.getInstance(AndroidModules.ContextProvider.getContext()).newTracker(trackingId);
    }

    /**
     * For "transaction", the price, quantity, revenue and shipping entries must be numeric
     * strings. parseDouble or parseInt throws on a missing or malformed entry before anything is
     * sent.
     */
    protected void emit(String eventName, Map<String, String> values) {
        if ("transaction".equals(eventName) ) {
            Product product = new Product();
            product.setId(values.get("sku"));
            product.setName(values.get("name"));
            product.setCategory(values.get("category"));
            product.setPrice(Double.parseDouble(values.get("price")));
            product.setQuantity(Integer.parseInt(values.get("quantity")));

            double revenue = Double.parseDouble(values.get("revenue"));

            ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
                    .setTransactionId(values.get("transactionId"))
                    .setTransactionAffiliation(values.get("affiliation"))
                    .setTransactionRevenue(revenue)
                    .setTransactionTax(0.3*revenue)
                    .setTransactionShipping(Double.parseDouble(values.get("shipping")));

            HitBuilders.ScreenViewBuilder builder =  new HitBuilders.ScreenViewBuilder()
                    .addProduct(product)
                    .setProductAction(productAction);

            // Screen name and currency are set on the shared tracker, so they persist onto later
            // hits, including those from emitEvent.
            tracker.setScreenName("transaction");
            tracker.set("&cu", values.get("currency"));
            tracker.send(builder.build());
        }
    }

    private Map<String, String> mapFromArray(String[] values) {
        Map<String, String> eventData = new HashMap<>();
        // Even indexes are keys and odd indexes their values; a repeated key keeps the last value
        // given.
        for(int i = 0; i < values.length; i+=2) {
            eventData.put(values[i], values[i + 1]);
        }
        return eventData;
    }

    private void logPrintMap(Map<String, String> map) {
    }
}
