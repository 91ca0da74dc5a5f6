/*
 * Answer to an SMS request, holding only the reported status.
 */
package ci.mtn.mobiletv.models

class SmvAskSmsResponse {
    var data: Data? = null

    class Data {
        var status: String = ""
    }
}
