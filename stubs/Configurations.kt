// Stand-in for the IDE's command lines.
package com.intellij.execution.configurations

/** Runner settings. */
interface RunnerSettings

/** A command line. */
class GeneralCommandLine(vararg val command: String) {
  val environment = HashMap<String, String>()

  /**
   * Output is inherited here; the IDE's command line pipes it.
   */
  fun createProcess() = ProcessBuilder(*command).inheritIO().apply { environment().putAll(environment) }.start()
}
