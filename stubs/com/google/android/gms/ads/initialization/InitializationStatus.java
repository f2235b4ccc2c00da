// Stand-in for Google Mobile Ads (play-services-ads): parameter type only.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
