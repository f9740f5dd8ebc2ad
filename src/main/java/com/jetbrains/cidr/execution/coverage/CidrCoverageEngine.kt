/*
 * Reports a fixed false for composing by an external tool; every configuration gets a new engine.
 */
package com.jetbrains.cidr.execution.coverage

import com.jetbrains.cidr.execution.CidrRunConfiguration

/** The engine of LLVM's composer. */
class CidrCoverageEngine {
  val isCoverageComposedByExternalTool = false

  companion object {
    fun getApplicableEngine(configuration: CidrRunConfiguration<*, *>) = CidrCoverageEngine()
  }
}
