/*
 * A mutable holder for one ProductData reference. The setter stores the object as passed, without
 * copying it.
 */
package com.rallato.whatsapp.bus;

import com.rallato.whatsapp.data.ProductData;

public class BusNotifyMainPlayAudio {
    ProductData productData;

    public ProductData getProductData() {
        return productData;
    }

    public void setProductData(ProductData productData) {
        this.productData = productData;
    }
}
