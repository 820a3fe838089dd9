package com.ellelin.mobile.api.billing;

/**
 * How a subscription change is charged. The engine sends the ordinal
 * (AndroidBillingProtocol readSubscriptionProrationMode); the order is the store's own numbering.
 */
public enum SubscriptionProrationMode {
    UNKNOWN_SUBSCRIPTION_UPGRADE_DOWNGRADE_POLICY,
    IMMEDIATE_WITH_TIME_PRORATION,
    IMMEDIATE_AND_CHARGE_PRORATED_PRICE,
    IMMEDIATE_WITHOUT_PRORATION,
    DEFERRED,
    IMMEDIATE_AND_CHARGE_FULL_PRICE,
}
