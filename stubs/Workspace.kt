// Stand-in for the IDE's OCRunConfiguration.
package com.jetbrains.cidr.lang.workspace

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.execution.CidrRunConfiguration

/** A C/C++ run configuration. */
class OCRunConfiguration<C, T>(project: Project, name: String) : CidrRunConfiguration<C, T>(project, name)
