// Stand-in for the IDE's MessageType.
package com.intellij.openapi.ui

/** A notification's kind. */
enum class MessageType { WARNING, ERROR }
