/*
 * Error body of an API answer, with an optional message.
 */
package ci.mtn.mobiletv.models

class SmvErrorResponse {
    var message: String? = null
}
