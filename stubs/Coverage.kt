// Stand-in for the IDE's coverage suites.
package com.intellij.coverage

import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.execution.CidrRunConfiguration
import java.nio.file.Path

/** Shows coverage suites. */
object CoverageDataManager {
  val suites = HashMap<CidrRunConfiguration<*, *>, Path>()

  fun getInstance(project: Project) = this

  /**
   * Prints the suite's line to standard output instead of loading the gathered coverage in the
   * IDE.
   */
  fun processGatheredCoverage(configuration: CidrRunConfiguration<*, *>, runnerSettings: RunnerSettings?) =
    println("Coverage of ${configuration.name}: ${suites[configuration]}")
}

/** Ties coverage to runs. */
object CoverageHelper {
  fun attachToProcess(configuration: CidrRunConfiguration<*, *>, handler: ProcessHandler, runnerSettings: RunnerSettings?) =
    handler.addProcessListener { CoverageDataManager.processGatheredCoverage(configuration, runnerSettings) }

  fun resetCoverageSuit(configuration: CidrRunConfiguration<*, *>) = CoverageDataManager.suites.remove(configuration)
}
