// Stand-in for the IDE's Project.
package com.intellij.openapi.project

/** A project. */
class Project(val name: String)
