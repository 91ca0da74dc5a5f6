/*
 * View of the account screen: subscriptions, login state, unsubscribe results, and whether the SMS
 * request went through.
 */
package ci.mtn.mobiletv.views

import ci.mtn.mobiletv.models.SmvSubscriptionsResponse

interface MyAccountView : BaseView {
    fun showSubscriptions(content: SmvSubscriptionsResponse)

    fun userIsLogged()

    fun userIsLoggout()

    fun unsubscribe()

    fun unsubscribeFailure(throwable: Throwable)

    fun smsReceived()

    fun smsNotReceived()
}
