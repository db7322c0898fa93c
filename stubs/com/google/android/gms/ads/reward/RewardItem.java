// Stand-in for Google Mobile Ads: RewardItem (the app reads none of its members).
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
