/*
 * Callback that receives the Product passed to onProductClick.
 */
package com.app.utechtechnology.listeners;

import com.app.utechtechnology.models.Product;

public interface OnProductListener {
    void onProductClick(Product product);
}
