/*
 * Declares the hooks a coverage runner supplies around one run: isApplicableFor picks runners by
 * configuration, beforeProcessExecution sees the command line before its process is created, and
 * afterProcessTerminated receives the handler of the started process.
 */
package com.jetbrains.cidr.execution.coverage

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.process.ProcessHandler
import com.jetbrains.cidr.execution.CidrBuildTarget
import com.jetbrains.cidr.execution.CidrRunConfiguration
import com.jetbrains.cidr.execution.ConfigurationExtensionContext
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import com.jetbrains.cidr.lang.workspace.OCRunConfiguration

/** Base of the runners that gather coverage around a run. */
abstract class CidrCoverageComposerRunner {
  abstract fun isApplicableFor(configuration: CidrRunConfiguration<*, *>): Boolean

  /**
   * Changes to cmdLine, such as to its environment, only reach the process when they are made
   * here.
   */
  abstract fun beforeProcessExecution(
    configuration: OCRunConfiguration<*, out CidrBuildTarget<*>>,
    environment: CidrToolEnvironment,
    cmdLine: GeneralCommandLine,
    context: ConfigurationExtensionContext
  )

  /**
   * runnerSettings may be null, as when the run is started from main.
   */
  abstract fun afterProcessTerminated(
    configuration: OCRunConfiguration<*, out CidrBuildTarget<*>>,
    handler: ProcessHandler,
    environment: CidrToolEnvironment,
    runnerSettings: RunnerSettings?,
    context: ConfigurationExtensionContext
  )
}
