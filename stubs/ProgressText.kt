// Stand-in for the IDE's progress text.
package com.intellij.platform.util.progress

suspend fun <T> withProgressText(text: String, action: suspend () -> T): T = action()
