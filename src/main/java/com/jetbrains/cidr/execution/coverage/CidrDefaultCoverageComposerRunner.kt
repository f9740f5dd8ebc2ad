/*
 * Wraps a coverage-enabled run in two phases that share state through the run's
 * ConfigurationExtensionContext. Before the process starts, it deletes earlier coverage data under
 * a progress indicator. Unless an external tool composes the coverage, it also lets the applicable
 * composer adjust the command line. After the process ends, it either hands the run to the
 * platform's CoverageHelper or waits for termination and then builds and loads the coverage suite.
 * Any failure during cleanup sets the CLEAN_FAILED flag, so beforeProcessExecution must run before
 * afterProcessTerminated for that flag to take effect.
 */
package com.jetbrains.cidr.execution.coverage

import com.intellij.coverage.CoverageDataManager
import com.intellij.coverage.CoverageHelper
import com.intellij.coverage.view.CoverageViewManager
import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessListener
import com.intellij.openapi.application.EDT
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.coroutineToIndicator
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.progress.runBlockingMaybeCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageType
import com.intellij.openapi.util.Key
import com.intellij.platform.util.progress.withProgressText
import com.jetbrains.cidr.execution.CidrBuildTarget
import com.jetbrains.cidr.execution.CidrRunConfiguration
import com.jetbrains.cidr.execution.ConfigurationExtensionContext
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import com.jetbrains.cidr.lang.workspace.OCRunConfiguration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * This runner manages granular composers
 */
open class CidrDefaultCoverageComposerRunner : CidrCoverageComposerRunner() {
  /**
   * Set in the context only when cleanup throws, and read after termination to skip all coverage
   * handling for that run.
   */
  internal val CLEAN_FAILED: Key<Boolean> = Key.create("CLEAN_FAILED")

  /**
   * Accepts every configuration; the composer and the engine decide the actual behaviour.
   */
  override fun isApplicableFor(configuration: CidrRunConfiguration<*, *>): Boolean = true

  override fun beforeProcessExecution(
    configuration: OCRunConfiguration<*, out CidrBuildTarget<*>>,
    environment: CidrToolEnvironment,
    cmdLine: GeneralCommandLine,
    context: ConfigurationExtensionContext
  ) {
    // Blocks the calling thread until cleanup finishes, so the process never starts while old data
    // is still being deleted.
    runBlockingCancellable {
      withProgressText(CidrCoverageBundle.message("coverage.cleaning.directory")) {
        // coroutineToIndicator installs a global progress indicator for this block, which is why
        // the non-null assertion below holds.
        coroutineToIndicator {
          try {
            val indicator = ProgressManager.getGlobalProgressIndicator()!!
            deleteCoverageData(configuration, environment, indicator)

            // With an external tool, no composer changes the command line; only the old data is
            // deleted.
            if (!isCoverageComposedByExternalTool(configuration)) {
              onBeforeProcessExecution(configuration, environment, cmdLine, context, indicator)
            }
          }
          catch (e: Exception) {
            // Any Exception from deletion or from the composer hook is swallowed here, so the run
            // still starts and only the flag records the failure.
            context.putUserData(CLEAN_FAILED, true)
          }
        }
      }
    }
  }

  override fun afterProcessTerminated(
    configuration: OCRunConfiguration<*, out CidrBuildTarget<*>>,
    handler: ProcessHandler,
    environment: CidrToolEnvironment,
    runnerSettings: RunnerSettings?,
    context: ConfigurationExtensionContext
  ) {
    // failed cleaning
    if (context.getUserData(CLEAN_FAILED) == true) return

    if (isCoverageComposedByExternalTool(configuration)) {
      CoverageHelper.attachToProcess(configuration, handler, runnerSettings)
    }
    else {
      // The listener defers processing until the process has fully ended and its exit code is
      // known.
      handler.addProcessListener(object : ProcessListener {
        override fun processTerminated(event: ProcessEvent) {
          // processTerminated is not a suspending callback, so processCoverageData is driven by a
          // blocking coroutine here.
          runBlockingMaybeCancellable {
            processCoverageData(configuration, event, configuration.project, environment, context, runnerSettings)
          }
        }
      })
    }
  }

  internal suspend fun processCoverageData(
    configuration: OCRunConfiguration<*, out CidrBuildTarget<*>>,
    event: ProcessEvent,
    project: Project,
    environment: CidrToolEnvironment,
    context: ConfigurationExtensionContext,
    runnerSettings: RunnerSettings?
  ) {
    try {
      // The view manager is obtained on the EDT before any data work; the returned instance is
      // discarded.
      withContext(Dispatchers.EDT) {
        CoverageViewManager.getInstance(project)
      }

      // A nonzero exit code only shows a warning balloon, and processing still goes on because
      // partial data may exist.
      if (event.exitCode != 0) {
        CidrCoverageUtil.showBalloon(CidrCoverageBundle.message("coverage.process.execution.failed"), MessageType.WARNING, null, project)
      }

      // The composer's termination hook runs before the existence check, so it can produce the
      // data files that the check then looks for.
      coroutineToIndicator {
        val indicator = ProgressManager.getGlobalProgressIndicator()!!
        onProcessTerminated(configuration, environment, event, context, indicator)
      }

      // With no data files, the error processor is told and the suite is neither reset nor loaded.
      if (!isCoverageDataExist(configuration, environment)) {
        CidrCoverageErrorProcessor.getInstance(configuration)?.onCodeCoverageNotFound(configuration, project)
        return
      }

      // The order is reset on the EDT, then prepare the suite, then let CoverageDataManager
      // process it.
      withContext(Dispatchers.EDT) {
        CoverageHelper.resetCoverageSuit(configuration)
      }
      CidrCoverageUtil.prepareCoverageSuite(configuration, environment, project)

      CoverageDataManager.getInstance(project).processGatheredCoverage(configuration, runnerSettings)
    }
    catch (e: ExecutionException) {
      // Only ExecutionException is routed to the error processor; other exceptions propagate out
      // of the listener.
      CidrCoverageErrorProcessor.getInstance(configuration)?.onException(e, configuration, project)
    }
  }

  protected open fun onBeforeProcessExecution(
    configuration: CidrRunConfiguration<*, out CidrBuildTarget<*>>,
    environment: CidrToolEnvironment,
    cmdLine: GeneralCommandLine,
    context: ConfigurationExtensionContext,
    indicator: ProgressIndicator
  ) {
    getApplicableComposer(configuration)?.beforeProcessExecution(configuration, environment, cmdLine, context, indicator)
  }

  protected open fun onProcessTerminated(
    configuration: OCRunConfiguration<*, out CidrBuildTarget<*>>,
    environment: CidrToolEnvironment,
    event: ProcessEvent,
    context: ConfigurationExtensionContext,
    indicator: ProgressIndicator
  ) {
    getApplicableComposer(configuration)?.afterProcessTerminated(configuration, environment, event, context, indicator)
  }

  protected open fun isCoverageDataExist(
    configuration: CidrRunConfiguration<*, out CidrBuildTarget<*>>,
    environment: CidrToolEnvironment
  ): Boolean {
    // Returns false when no composer or provider applies.
    return getCoverageDataFileProvider(configuration)?.isCoverageDataExist(configuration, environment) == true
  }

  protected open fun getCoverageDataFileProvider(configuration: CidrRunConfiguration<*, out CidrBuildTarget<*>>): CidrCoverageDataFileProvider? {
    // The provider is looked up by the applicable composer's coverageRunnerId, and is null when no
    // composer applies.
    return getApplicableComposer(configuration)?.let {
      CidrCoverageDataFileProvider.getInstance(configuration, it.coverageRunnerId)
    }
  }

  private fun getApplicableComposer(configuration: CidrRunConfiguration<*, out CidrBuildTarget<*>>): CidrCoverageComposer? =
    CidrCoverageComposer.getApplicableComposer(configuration)

  protected open fun deleteCoverageData(
    configuration: CidrRunConfiguration<*, out CidrBuildTarget<*>>,
    environment: CidrToolEnvironment,
    indicator: ProgressIndicator
  ) {
    // Nothing is deleted when no provider applies.
    getCoverageDataFileProvider(configuration)?.deleteCoverageData(configuration, environment)
  }

  internal fun isCoverageComposedByExternalTool(configuration: CidrRunConfiguration<*, out CidrBuildTarget<*>>): Boolean {
    val coverageEngine = CidrCoverageEngine.getApplicableEngine(configuration)
    // A configuration with no applicable engine is treated as not externally composed.
    return coverageEngine?.isCoverageComposedByExternalTool ?: false
  }
}
