/*
 * Parsed list of the account's subscriptions, in which the list, each entry, and each entry's
 * subscription and product may all be null.
 */
package ci.mtn.mobiletv.models

/**
 * The account's subscriptions, each with its product.
 */
class SmvSubscriptionsResponse {
    var data: List<Item?>? = null

    class Item {
        var subscription: Subscription? = null
        var product: Product? = null
    }

    class Subscription {
        var auto_renew: Int? = null
        var registered_at: String? = null
        var ends_at: String? = null
    }

    class Product {
        var sku: String? = null
    }
}
