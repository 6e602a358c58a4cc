/*
 * Coroutine exception handler that, only on API 26 and 27, hands exceptions to the thread's
 * uncaught-exception pre-handler, obtained by reflection. On other API levels it does nothing. The
 * lookup result is cached in preHandler, with `this` as the not-yet-looked-up marker, so that null
 * can mean "absent".
 */
package app.dispatch

import android.os.Build
import kotlinx.coroutines.CoroutineExceptionHandler
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

internal class PreHandlerExceptionHandler() :
    AbstractCoroutineContextElement(CoroutineExceptionHandler.Key), CoroutineExceptionHandler {

    // Holds `this` until the lookup has run, then the found method or null
    @Volatile
    private var preHandler: Any? = this

    private fun findPreHandler(): Method? {
        return if (preHandler !== this) {
            preHandler as Method?
        } else {
            var result: Method? = null
            try {
                val method =
                    Thread::class.java.getDeclaredMethod("getUncaughtExceptionPreHandler")
                // Only a public static method is kept, because handleException invokes it with a
                // null receiver.
                if (Modifier.isPublic(method.modifiers) && Modifier.isStatic(method.modifiers)) {
                    result = method
                }
            } catch (_: Throwable) {
                // lookup failed; treated as absent
            }
            preHandler = result
            result
        }
    }

    /**
     * If the pre-handler method is absent, or it returns null or a value that is not an
     * UncaughtExceptionHandler, the exception is silently dropped.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Forward to the platform's uncaught-exception pre-handler on API 26 and 27
        if (Build.VERSION.SDK_INT in Build.VERSION_CODES.O..Build.VERSION_CODES.O_MR1) {
            (findPreHandler()?.invoke(null) as? Thread.UncaughtExceptionHandler)?.uncaughtException(
                Thread.currentThread(), exception
            )
        }
    }
}
