/*
 * Login answer holding an optional status and a message text.
 */
package ci.mtn.mobiletv.models

class SmvLoginResponse {
    var status: String? = null
    var message: String = ""
}
