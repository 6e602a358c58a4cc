package app.dispatch

import kotlinx.coroutines.Delay
import kotlinx.coroutines.MainCoroutineDispatcher

/**
 * Sealed, so subclasses must sit in this package and module.
 */
internal sealed class MainDispatcherBase : MainCoroutineDispatcher(), Delay
