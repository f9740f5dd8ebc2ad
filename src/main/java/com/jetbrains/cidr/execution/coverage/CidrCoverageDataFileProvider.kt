/*
 * Derives each coverage path from java.io.tmpdir, read anew on every call, the project name and
 * the configuration name, so all runs of one configuration share a directory.
 */
package com.jetbrains.cidr.execution.coverage

import com.jetbrains.cidr.execution.CidrRunConfiguration
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import java.nio.file.Files
import java.nio.file.Path

/** Keeps each configuration's coverage data in its own directory. */
class CidrCoverageDataFileProvider {
  /**
   * For project example and configuration hello this is <tmpdir>/coverage/example/hello.
   */
  fun getCoverageDirectory(configuration: CidrRunConfiguration<*, *>) =
    Path.of(System.getProperty("java.io.tmpdir"), "coverage", configuration.project.name, configuration.name)

  fun getCoverageDataFile(configuration: CidrRunConfiguration<*, *>) = getCoverageDirectory(configuration).resolve("coverage.profdata")

  fun isCoverageDataExist(configuration: CidrRunConfiguration<*, *>, environment: CidrToolEnvironment) =
    Files.exists(getCoverageDataFile(configuration))

  /**
   * Removes the raw profiles along with the data file; it also gives true when the directory does
   * not exist.
   */
  fun deleteCoverageData(configuration: CidrRunConfiguration<*, *>, environment: CidrToolEnvironment) =
    getCoverageDirectory(configuration).toFile().deleteRecursively()

  companion object {
    // Only the id LLVM gives a provider; any other id gives null.
    fun getInstance(configuration: CidrRunConfiguration<*, *>, coverageRunnerId: String) =
      if (coverageRunnerId == "LLVM") CidrCoverageDataFileProvider() else null
  }
}
