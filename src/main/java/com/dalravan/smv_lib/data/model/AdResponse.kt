package com.dalravan.smv_lib.data.model

/**
 * The partner ads list: data.elements holds the ads in slideshow order.
 */
class AdResponse {
    var data: Data? = null

    class Data {
        var elements: List<AdItem>? = null
    }
}
