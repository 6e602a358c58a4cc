/*
 * Tells whether one of the app's services is running by asking the activity manager for the
 * running services and matching each component's class name exactly.
 */
package checker

import android.app.ActivityManager
import android.content.Context

object ServiceChecker {
    /** Whether a service of this app with the class name is running. */
    fun isRunning(ctx: Context, className: String): Boolean {
        val manager = ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Since API 26 the list holds only the caller's own services, which is all this asks.
        @Suppress("DEPRECATION")
        return manager.getRunningServices(Int.MAX_VALUE).any { it.service.className == className }
    }
}
