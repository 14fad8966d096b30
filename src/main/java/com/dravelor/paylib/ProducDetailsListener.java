/*
 * Receives product details, one string per SkuDetails, and an empty list when none come back.
 */
package com.dravelor.paylib;

import java.util.List;

public interface ProducDetailsListener {
    void onProducDetails(List<String> skuDetailsList);
}
