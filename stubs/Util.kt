// Stand-in for the IDE's Key.
package com.intellij.openapi.util

/** A user data key. */
class Key<T>(name: String) {
  companion object {
    fun <T> create(name: String) = Key<T>(name)
  }
}
