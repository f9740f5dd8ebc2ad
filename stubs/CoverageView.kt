// Stand-in for the IDE's coverage view.
package com.intellij.coverage.view

import com.intellij.openapi.project.Project

/** The coverage view. */
object CoverageViewManager {
  fun getInstance(project: Project) = this
}
