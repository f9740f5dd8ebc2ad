// Stand-in for the IDE's progress.
package com.intellij.openapi.progress

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking

/** A task's progress. */
interface ProgressIndicator

/** Gives the current indicator. */
object ProgressManager {
  /**
   * Never null, unlike the IDE's.
   */
  fun getGlobalProgressIndicator(): ProgressIndicator? = object : ProgressIndicator {}
}

fun <T> coroutineToIndicator(action: () -> T) = action()

fun <T> runBlockingCancellable(action: suspend CoroutineScope.() -> T) = runBlocking(block = action)

fun <T> runBlockingMaybeCancellable(action: suspend CoroutineScope.() -> T) = runBlocking(block = action)
