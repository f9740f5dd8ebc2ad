/*
 * Points a run's raw LLVM profiles at a per-configuration directory and, after the run, merges the
 * raw profiles found there into one indexed data file with llvm-profdata; both paths come from
 * CidrCoverageDataFileProvider.
 */
package com.jetbrains.cidr.execution.coverage

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.ProcessEvent
import com.intellij.openapi.progress.ProgressIndicator
import com.jetbrains.cidr.execution.CidrRunConfiguration
import com.jetbrains.cidr.execution.ConfigurationExtensionContext
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import java.nio.file.Files

/** Merges a run's LLVM raw profiles into one indexed profile. */
class CidrCoverageComposer {
  val coverageRunnerId = "LLVM"

  private val provider = CidrCoverageDataFileProvider()

  fun beforeProcessExecution(
    configuration: CidrRunConfiguration<*, *>,
    environment: CidrToolEnvironment,
    cmdLine: GeneralCommandLine,
    context: ConfigurationExtensionContext,
    indicator: ProgressIndicator
  ) {
    val directory = Files.createDirectories(provider.getCoverageDirectory(configuration))
    // The LLVM runtime replaces %p with the process ID, so each process writes its own file, such
    // as 4242.profraw; this must be set before the process is created to reach it.
    cmdLine.environment["LLVM_PROFILE_FILE"] = "$directory/%p.profraw"
  }

  fun afterProcessTerminated(
    configuration: CidrRunConfiguration<*, *>,
    environment: CidrToolEnvironment,
    event: ProcessEvent,
    context: ConfigurationExtensionContext,
    indicator: ProgressIndicator
  ) {
    val rawProfiles = provider.getCoverageDirectory(configuration).toFile().listFiles { file -> file.extension == "profraw" }
    // listFiles gives null for a missing directory; without raw profiles nothing is merged and any
    // earlier data file stays as it is.
    if (rawProfiles.isNullOrEmpty()) return
    val dataFile = provider.getCoverageDataFile(configuration)
    val merge = GeneralCommandLine("llvm-profdata", "merge", "-sparse", "-o", "$dataFile", *rawProfiles.map { it.path }.toTypedArray())
    // A non-zero exit, as on a malformed raw profile, becomes an ExecutionException.
    if (merge.createProcess().waitFor() != 0) throw ExecutionException("Merging the coverage data failed")
  }

  companion object {
    fun getApplicableComposer(configuration: CidrRunConfiguration<*, *>) = CidrCoverageComposer()
  }
}
