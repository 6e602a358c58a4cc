/*
 * Builds the main-thread dispatcher on a Handler for the main looper, choosing by API level how to
 * get an async Handler.
 */
package app.dispatch

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

/**
 * runCatching turns any failure while building the handler or context into null instead of an
 * exception.
 */
internal val mainDispatcher: MainDispatcherBase? =
    runCatching { HandlerContext(createHandler(Looper.getMainLooper(), async = true)) }.getOrDefault(null)

@Volatile
private var choreographer: Choreographer? = null


internal fun createHandler(looper: Looper, async: Boolean): Handler {
    if (async) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On API 28 and later, the static createAsync is invoked reflectively with a null
            // receiver.
            return Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)(null, looper) as Handler
        } else {
            // Before P, this uses the three-argument constructor whose Boolean marks the handler
            // async. If that constructor is missing, a plain synchronous Handler is returned.
            val constructor = try {
                Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.java
                )
            } catch (_: NoSuchMethodException) {
                return Handler(looper)
            }
            return constructor.newInstance(looper, null, true)
        }
    }
    return Handler(looper)
}
