// Stand-in for the IDE's EDT dispatcher.
package com.intellij.openapi.application

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.swing.Swing

val Dispatchers.EDT get() = Dispatchers.Swing
