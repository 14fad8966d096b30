/*
 * Receives owned purchases from queryPurchases: null on failure, a possibly empty list on success.
 */
package com.dravelor.paylib;

import java.util.List;

public interface QueryProducListener {

    void onProducList(List<Product> products);
}
