/*
 * Wraps an IabHelper to make purchases, query product details and restore purchases, and reports
 * each result to a listener object. Every public operation first checks helperInitialized. If
 * setup has not succeeded, the operation queues a retry of itself and starts setup, and a
 * successful setup replays that queue. Once setup has succeeded, an operation checks billing
 * support and then starts its helper call on the UI thread. Helper callbacks hand results to the
 * listener through RenderingThreadRunner. The product-detail query fills nonConsumed, and a later
 * restore consumes it; the activity's destroy and result events go to the helper.
 */
package com.ellelin.mobile.api.billing;

import android.content.Intent;

import com.ellelin.mobile.android.ActivityLifecycleListener;
import com.ellelin.mobile.android.AndroidModules;
import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class AndroidBillingSdk implements ActivityLifecycleListener {

    /**
     * Request code given to launchPurchaseFlow when it opens the purchase screen.
     */
    private static final int RC_REQUEST = 10001;

    private IabHelper helper;

    /**
     * Set only by the setup callback, and true only after setup succeeded; every helper use,
     * including dispose and activity-result forwarding, is gated on it.
     */
    private boolean helperInitialized = false;

    /**
     * Retries of operations called before setup succeeded. They are replayed in insertion order
     * and cleared after a successful setup; a failed setup leaves them queued.
     */
    private List<Runnable> inAppTasks = new LinkedList<>();

    private BaseActivity activity;

    /**
     * Purchases found by the last successful product-detail query, limited to the ids it asked
     * for. The query clears the list before refilling it, a restore consumes it, and the list is
     * cleared again when the restore's consume finishes.
     */
    private List<Purchase> nonConsumed = new ArrayList<>();

    public AndroidBillingSdk() {
        // The cast throws if the context is not a BaseActivity; registering as listener routes the
        // activity's lifecycle and result events to this object.
        activity = (BaseActivity) AndroidModules.ContextProvider.getContext();
        activity.addListener(this);
    }

    /**
     * Returns at once after setup has succeeded. Until then, every call builds a new IabHelper
     * with the given key and starts its setup on the UI thread.
     */
    public void initInAppHelper(final String publicKey) {
        if (helperInitialized) {
            return;
        }
        helper = new IabHelper(activity, publicKey);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    @Override
                    public void onIabSetupFinished(IabResult result) {
                        // A failed setup leaves the flag false and the queue in place, so the next
                        // operation queues another retry and starts setup again.
                        helperInitialized = !result.isFailure();
                        if (helperInitialized) {
                            // Run requests queued while setup was in progress
                            for (Runnable task : inAppTasks) {
                                // Each task calls its operation again, and with the flag now true
                                // the call goes ahead instead of queuing.
                                task.run();
                            }
                            inAppTasks.clear();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        if (helperInitialized) {
            helper.dispose();
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false before setup succeeds, without touching the helper; after that it returns
        // whatever handleActivityResult reports.
        return helperInitialized && helper.handleActivityResult(requestCode, resultCode, data);
    }

    public void makePayment(final String publicKey, final String inAppId, final String payload, final BillingListener listener) {
        // Before setup, this call is queued with its own arguments and setup starts with this key;
        // the replay comes back here with the flag set.
        if (!helperInitialized) {
            inAppTasks.add(new Runnable() {
                @Override
                public void run() {
                    makePayment(publicKey, inAppId, payload, listener);
                }
            });
            initInAppHelper(publicKey);
            return;
        }

        if (!helper.isBillingSupported()) {
            onFailure(listener, "Billing is not supported");
            return;
        }

        // When the purchase succeeds, the listener first gets the raw purchase data; the purchase
        // is then consumed, and makeConsume reports that the flow finished.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                helper.launchPurchaseFlow(activity, inAppId, RC_REQUEST,
                        new IabHelper.OnIabPurchaseFinishedListener() {
                            @Override
                            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                                if (result.isSuccess()) {
                                    billingServicePurchaseFinished(info.getSku(), info.getOriginalJson(), info.getSignature(), listener);
                                    makeConsume(info, listener);
                                } else if (result.getResponse() == 7) {
                                    // Item already owned: consume what is left unconsumed
                                    restorePaymentrestorePayment(publicKey, listener);
                                } else if (result.getResponse() != 1) {
                                    // Response 1 (user cancelled) is not reported as a failure
                                    onFailure(listener, "Purchase failed!");
                                }
                            }
                        }, payload);
            }
        });
    }

    public void queryInAppDetails(final String publicKey, final List<String> inApps, final QueryInfoListener listener) {
        if (!helperInitialized) {
            inAppTasks.add(new Runnable() {
                @Override
                public void run() {
                    queryInAppDetails(publicKey, inApps, listener);
                }
            });
            initInAppHelper(publicKey);
            return;
        }

        if (!helper.isBillingSupported()) {
            onFailure(listener, "Billing is not supported");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // true asks the helper for item details as well as purchases, limited to the ids
                // in inApps.
                helper.queryInventoryAsync(true, inApps, new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                        if (result.isSuccess()) {
                            // The list is rebuilt from this result alone, so a restore consumes
                            // only purchases of the ids in the last query; an id without details
                            // can still add a purchase here.
                            nonConsumed.clear();
                            Map<String, ProductDetails> data = new HashMap<>(inApps.size());
                            for (String inApp : inApps) {
                                if (inventory.hasDetails(inApp)) {
                                    ProductDetails product = inventory.getSkuDetails(inApp);
                                    data.put(inApp, product);
                                }
                                if (inventory.hasPurchase(inApp)) {
                                    nonConsumed.add(inventory.getPurchase(inApp));
                                }
                            }

                            // Flattened as id, details, id, details, ...
                            int index = 0;
                            // Example: for ids a, b and c where only a and c have details, the
                            // array has four slots: a, its details, c, its details. The pairs
                            // follow the HashMap's key order, not the order of inApps.
                            String[] details = new String[data.size() * 2];
                            for (String id : data.keySet()) {
                                ProductDetails product = data.get(id);
                                details[index * 2] = id;
                                details[index * 2 + 1] = product.toString();
                                index++;
                            }

                            onQueryInAppDetails(details, listener);
                        } else {
                            onFailure(listener, "Retrieving information about products failed!");
                        }
                    }
                });
            }
        });
    }

    public void restorePaymentrestorePayment(final String publicKey, final BillingListener listener) {
        if (!helperInitialized) {
            inAppTasks.add(new Runnable() {
                @Override
                public void run() {
                    restorePaymentrestorePayment(publicKey, listener);
                }
            });
            initInAppHelper(publicKey);
            return;
        }

        if (!helper.isBillingSupported()) {
            onFailure(listener, "Billing is not supported");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This inventory result only decides success or failure; the purchases consumed
                // are the ones already in nonConsumed from the last detail query.
                helper.queryInventoryAsync(true, new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                        if (result.isSuccess()) {
                            // The wrapper passes every event on to the caller's listener, and it
                            // also clears nonConsumed once the consume flow has finished.
                            makeConsume(nonConsumed, new BillingListener() {
                                @Override
                                public void onBillingServicePurchaseFinished(String inAppId, String originalJson, String signature) {
                                    listener.onBillingServicePurchaseFinished(inAppId, originalJson, signature);
                                }

                                @Override
                                public void onPurchaseFlowFinished(String[] info) {
                                    listener.onPurchaseFlowFinished(info);
                                    nonConsumed.clear();
                                }

                                @Override
                                public void onFailure(String message) {
                                    listener.onFailure(message);
                                }
                            });
                        } else {
                            onFailure(listener, "Retrieving products information failed!");
                        }
                    }
                });
            }
        });
    }

    /**
     * Consumes one purchase; on success the listener gets a three-entry array of sku, original
     * json and signature. Response 1 is not reported as a failure, the same as in the purchase
     * path.
     */
    private void makeConsume(Purchase purchase, final BillingListener listener) {
        helper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
            @Override
            public void onConsumeFinished(Purchase purchase, IabResult result) {
                if (result.isSuccess()) {
                    purchaseFlowFinished(new String[]{purchase.getSku(), purchase.getOriginalJson(), purchase.getSignature()}, listener);
                } else if (result.getResponse() != 1) {
                    onFailure(listener, "Consume failed");
                }
            }
        });
    }

    /**
     * With an empty list it reports an empty array and never calls the helper. Example: if two
     * purchases are consumed and the second fails, the array has six entries: sku, json and
     * signature, then three nulls.
     */
    private void makeConsume(List<Purchase> purchases, final BillingListener listener) {
        if (!purchases.isEmpty()) {
            helper.consumeAsync(purchases, new IabHelper.OnConsumeMultiFinishedListener() {
                @Override
                public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
                    // Three entries per purchase: sku, original json, signature; failed ones stay null
                    String[] purchaseResult = new String[results.size() * 3];
                    for (int i = 0; i < results.size(); i++) {
                        if (results.get(i).isSuccess()) {
                            Purchase purchase = purchases.get(i);
                            purchaseResult[i * 3] = purchase.getSku();
                            purchaseResult[i * 3 + 1] = purchase.getOriginalJson();
                            purchaseResult[i * 3 + 2] = purchase.getSignature();
                        }
                    }
                    purchaseFlowFinished(purchaseResult, listener);
                }
            });
        } else {
            purchaseFlowFinished(new String[0], listener);
        }
    }

    /**
     * This and the dispatch methods below each wrap one listener call in a Runnable and pass it to
     * a new RenderingThreadRunner, instead of calling the listener directly from the helper
     * callback.
     */
    private void billingServicePurchaseFinished(final String inAppId, final String originalJson, final String signature, final BillingListener listener) {
        new RenderingThreadRunner().run(new Runnable() {
            @Override
            public void run() {
                listener.onBillingServicePurchaseFinished(inAppId, originalJson, signature);
            }
        });
    }

    private void purchaseFlowFinished(final String[] products, final BillingListener listener) {
        new RenderingThreadRunner().run(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFlowFinished(products);
            }
        });
    }

    void onQueryInAppDetails(final String[] products, final QueryInfoListener listener) {
        new RenderingThreadRunner().run(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInAppDetails(products);
            }
        });
    }

    private void onFailure(final BillingListener listener, final String message) {
        new RenderingThreadRunner().run(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(message);
            }
        });
    }

    private void onFailure(final QueryInfoListener listener, final String message) {
        new RenderingThreadRunner().run(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(message);
            }
        });
    }
}
