// Stand-in for youth Banner's click listener (com.youth.banner 1.4.x): only what the app calls.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
