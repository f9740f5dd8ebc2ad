/*
 * Runs the command in the arguments with coverage: the runner prepares the command line, the
 * process starts, the runner gets its handler, and then the call waits for the process to end.
 */
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.execution.CidrBuildTarget
import com.jetbrains.cidr.execution.ConfigurationExtensionContext
import com.jetbrains.cidr.execution.coverage.CidrDefaultCoverageComposerRunner
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import com.jetbrains.cidr.lang.workspace.OCRunConfiguration

/** Runs the program of the arguments with coverage, as the IDE would. */
fun main(args: Array<String>) {
  // Named after the text past the last slash of the first argument, so target/hello gives hello
  // and sh stays sh.
  val configuration = OCRunConfiguration<Unit, CidrBuildTarget<Unit>>(Project("example"), args[0].substringAfterLast('/'))
  val environment = CidrToolEnvironment()
  val context = ConfigurationExtensionContext()
  val cmdLine = GeneralCommandLine(*args)
  val runner = CidrDefaultCoverageComposerRunner()
  runner.beforeProcessExecution(configuration, environment, cmdLine, context)
  val handler = ProcessHandler(cmdLine.createProcess())
  // Called while the process may still be running; handler.waitFor then blocks until it exits and
  // only then notifies the handler's listeners.
  runner.afterProcessTerminated(configuration, handler, environment, null, context)
  handler.waitFor()
}
