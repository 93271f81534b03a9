// Stand-in for Google Mobile Ads (Play services): the reward handed to onRewarded.
package com.google.android.gms.ads.reward;

public class RewardItem {
}
