/*
 * Value object for one purchase report. All four fields are set once in the constructor, and there
 * are only getters. toString prints every field, the token included, so the token appears wherever
 * the object is logged or joined into a string.
 */
package com.renvebex.simpleluach.items;

import common.constants.PlatformType;
import common.constants.SubscriptionTypeClass.SubscriptionType;

/**
 * A purchase to report to the server: which subscription, from which store, its purchase token
 * and the app's package name.
 */
public class Subscription {

    private SubscriptionType subscriptionType;
    private PlatformType platformType;
    private String token;
    private String packageName;

    /**
     * No argument is checked. A null is stored as given and prints as "null" in toString.
     */
    public Subscription(SubscriptionType subscriptionType, PlatformType platformType, String token, String packageName) {
        this.subscriptionType = subscriptionType;
        this.platformType = platformType;
        this.token = token;
        this.packageName = packageName;
    }

    public SubscriptionType getSubscriptionType() {
        return subscriptionType;
    }

    public PlatformType getPlatformType() {
        return platformType;
    }

    public String getToken() {
        return token;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public String toString() {
        return "Subscription [subscriptionType=" + subscriptionType + ", platformType=" + platformType
                + ", token=" + token + ", packageName=" + packageName + "]";
    }
}
