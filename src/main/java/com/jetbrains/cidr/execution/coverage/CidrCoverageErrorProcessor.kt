/*
 * Turns coverage failures into balloons through CidrCoverageUtil: missing data as a warning with
 * the bundle's coverage.data.not.found text, exceptions as errors with their message, neither with
 * a hyperlink listener.
 */
package com.jetbrains.cidr.execution.coverage

import com.intellij.execution.ExecutionException
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageType
import com.jetbrains.cidr.execution.CidrRunConfiguration

/** Reports coverage failures in balloons. */
class CidrCoverageErrorProcessor {
  fun onCodeCoverageNotFound(configuration: CidrRunConfiguration<*, *>, project: Project) =
    CidrCoverageUtil.showBalloon(CidrCoverageBundle.message("coverage.data.not.found"), MessageType.WARNING, null, project)

  /**
   * A null exception message gives an empty balloon text.
   */
  fun onException(e: ExecutionException, configuration: CidrRunConfiguration<*, *>, project: Project) =
    CidrCoverageUtil.showBalloon(e.message.orEmpty(), MessageType.ERROR, null, project)

  companion object {
    fun getInstance(configuration: CidrRunConfiguration<*, *>) = CidrCoverageErrorProcessor()
  }
}
