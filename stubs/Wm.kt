// Stand-in for the IDE's balloons: they go to standard output.
package com.intellij.openapi.wm

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageType
import javax.swing.event.HyperlinkListener

/** Shows balloons. */
object ToolWindowManager {
  fun getInstance(project: Project) = this

  fun notifyByBalloon(toolWindowId: String, type: MessageType, htmlBody: String, listener: HyperlinkListener?) =
    println("[$toolWindowId] $type: $htmlBody")
}
