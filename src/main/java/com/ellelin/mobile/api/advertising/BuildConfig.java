package com.ellelin.mobile.api.advertising;

public final class BuildConfig {

    public static final String LIBRARY_PACKAGE_NAME = "com.ellelin.mobile.api.advertising";

    public static final String BUILD_TYPE = "release";

    public static final boolean DEBUG = false;

    public static final String[] IRON_SOURCE_VERSIONS = {"IronSource SDK: 9.5.0", "Google AdMob SDK: 25.5.0", "Google AdMob Adapter: 4.3.49", "Applovin SDK: 13.6.2", "Applovin Adapter: 5.6.0", "Chartboost SDK: 9.13.0", "Chartboost Adapter: 5.8.0", "MetaAudienceNetwork SDK: 6.21.0", "MetaAudienceNetwork Adapter: 5.3.0", "UnityAds SDK: 4.19.0", "UnityAds Adapter: 5.11.0", "Liftoff SDK: 7.7.6", "Liftoff Adapter: 5.12.0", "DraraTix SDK: 6.4.6", "DraraTix Adapter: 5.3.0", "InMobi SDK: 11.4.0", "InMobi Adapter: 5.8.0", "Mintegral SDK: 17.1.51", "Mintegral Adapter: 5.16.0", "MyTarget SDK disabled", "Pangle SDK: 8.1.0.5", "Pangle Adapter: 5.21.0", "Digital Turbine SDK: 8.4.5", "Digital Turbine Adapter: 5.8.0", "Moloco SDK disabled", "Yandex SDK disabled"};
}
