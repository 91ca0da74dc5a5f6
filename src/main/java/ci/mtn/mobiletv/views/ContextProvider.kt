/*
 * Lets a type hand out an Android Context through getContext.
 */
package ci.mtn.mobiletv.views

import android.content.Context

interface ContextProvider {
    fun getContext() : Context
}
