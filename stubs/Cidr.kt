// Stand-in for the IDE's run configurations.
package com.jetbrains.cidr.execution

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key

/** A build target. */
interface CidrBuildTarget<C>

/** A run configuration. */
open class CidrRunConfiguration<C, T>(val project: Project, val name: String)

/** User data of a run. */
class ConfigurationExtensionContext : HashMap<Key<*>, Any>() {
  fun getUserData(key: Key<*>) = get(key)

  fun putUserData(key: Key<*>, value: Any) = put(key, value)
}
