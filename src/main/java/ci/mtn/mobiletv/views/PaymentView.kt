/*
 * View callbacks reporting a subscription outcome: a success message or the failure's throwable.
 */
package ci.mtn.mobiletv.views

interface PaymentView : BaseView {
    fun subcribeSuccess(message: String)

    fun subcribeFailure(throwable: Throwable)
}
