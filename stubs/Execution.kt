// Stand-in for the IDE's ExecutionException.
package com.intellij.execution

/** A failed run. */
class ExecutionException(message: String) : Exception(message)
