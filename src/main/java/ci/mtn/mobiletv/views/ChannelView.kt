package ci.mtn.mobiletv.views

/**
 * Opens what the user picked once the account check answers.
 */
interface ChannelView : BaseView, ContextProvider {
    fun openMyAccount()

    fun openSelectedElement()
}
