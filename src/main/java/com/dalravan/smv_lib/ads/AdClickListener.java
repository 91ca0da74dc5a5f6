/*
 * Callback that receives the ad response and the index of the clicked ad.
 */
package com.dalravan.smv_lib.ads;

import com.dalravan.smv_lib.data.model.AdResponse;

public interface AdClickListener {
    void onAdClick(AdResponse ads,int position);
}
