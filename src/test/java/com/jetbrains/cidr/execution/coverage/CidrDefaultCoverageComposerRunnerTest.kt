/*
 * Runs main on real commands, capturing standard output, and checks the printed coverage lines and
 * balloons.
 */
package com.jetbrains.cidr.execution.coverage

import main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream

/** Runs programs through the start and reads what it prints. */
class CidrDefaultCoverageComposerRunnerTest {
  private fun run(vararg args: String): String {
    val stdout = System.out
    val out = ByteArrayOutputStream()
    System.setOut(PrintStream(out))
    main(arrayOf(*args))
    System.setOut(stdout)
    return "$out"
  }

  @Test
  fun showsMergedProfile() {
    File("target/hello.c").writeText("int main(int argc) { return argc - 1; }")
    // The program returns argc - 1, so it exits 0 with no arguments and 1 with the extra x.
    ProcessBuilder("clang", "-fprofile-instr-generate", "-o", "target/hello", "target/hello.c").start().waitFor()
    val shown = run("target/hello")
    assertTrue(File(shown.removePrefix("Coverage of hello: ").trim()).isFile)
    // Both runs share the configuration name hello, so the failed run reports the same data path
    // after its warning.
    assertEquals("[Coverage] WARNING: The process failed; its coverage may be partial\n$shown", run("target/hello", "x"))
  }

  @Test
  fun reportsFailures() {
    val tmp = System.getProperty("java.io.tmpdir")
    File(tmp, "coverage/example/true/coverage.profdata").apply { parentFile.mkdirs() }.writeText("old")
    assertEquals("[Coverage] WARNING: No coverage data was found\n", run("/bin/true"))
    // The shell does not expand %p, so it writes bad to a file named %p.profraw, which
    // llvm-profdata cannot merge.
    assertTrue(run("sh", "-c", "echo bad > \$LLVM_PROFILE_FILE").startsWith("[Coverage] ERROR: Merging"))

    // With a regular file as the temp directory, the coverage directory cannot be made, yet the
    // command must still run and print nothing.
    System.setProperty("java.io.tmpdir", "pom.xml")
    File("target/ran").delete()
    val shown = run("touch", "target/ran")
    System.setProperty("java.io.tmpdir", tmp)
    assertEquals("", shown)
    assertTrue(File("target/ran").exists())
  }
}
