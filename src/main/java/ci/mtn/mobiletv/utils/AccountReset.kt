package ci.mtn.mobiletv.utils

import android.content.Context
import java.io.File

/**
 * Run once signed in: empties the cached API answers (the DiskCache folder) so that screens ask
 * again for the signed-in account.
 */
object AccountReset {
    fun reset(context: Context) {
        File(context.cacheDir, "myDir").listFiles()?.forEach { it.delete() }
    }
}
