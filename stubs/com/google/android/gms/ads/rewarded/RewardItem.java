// Stand-in for Google Mobile Ads (play-services-ads): parameter type only.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
