// Stand-in for the IDE's process handling.
package com.intellij.execution.process

/** A process's end. */
class ProcessEvent(val exitCode: Int)

/** Told when a process ends. */
fun interface ProcessListener {
  fun processTerminated(event: ProcessEvent)
}

/** Watches a process. */
class ProcessHandler(private val process: Process) {
  private val listeners = ArrayList<ProcessListener>()

  fun addProcessListener(listener: ProcessListener) = listeners.add(listener)

  fun waitFor() {
    val event = ProcessEvent(process.waitFor())
    listeners.forEach { it.processTerminated(event) }
  }
}
