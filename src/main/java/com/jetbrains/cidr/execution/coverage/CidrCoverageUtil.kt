/*
 * Shows balloons in the Coverage tool window and records, per configuration, the path of the data
 * file the coverage manager should read.
 */
package com.jetbrains.cidr.execution.coverage

import com.intellij.coverage.CoverageDataManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageType
import com.intellij.openapi.wm.ToolWindowManager
import com.jetbrains.cidr.execution.CidrRunConfiguration
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import javax.swing.event.HyperlinkListener

/** Shows coverage balloons and prepares suites. */
object CidrCoverageUtil {
  fun showBalloon(message: String, type: MessageType, listener: HyperlinkListener?, project: Project) =
    ToolWindowManager.getInstance(project).notifyByBalloon("Coverage", type, message, listener)

  fun prepareCoverageSuite(configuration: CidrRunConfiguration<*, *>, environment: CidrToolEnvironment, project: Project) {
    val runnerId = CidrCoverageComposer.getApplicableComposer(configuration).coverageRunnerId
    // The composer's id is always LLVM, so the provider is not null; any other id would make !!
    // throw a NullPointerException.
    val dataFile = CidrCoverageDataFileProvider.getInstance(configuration, runnerId)!!.getCoverageDataFile(configuration)
    // Recorded whether or not the file exists; it replaces an earlier path for the same
    // configuration.
    CoverageDataManager.getInstance(project).suites[configuration] = dataFile
  }
}
