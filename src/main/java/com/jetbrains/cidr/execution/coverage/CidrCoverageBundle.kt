/*
 * Looks up texts by key in the messages.CidrCoverageBundle resource bundle; an unknown key throws
 * MissingResourceException.
 */
package com.jetbrains.cidr.execution.coverage

import java.util.ResourceBundle

/** The coverage package's messages. */
object CidrCoverageBundle {
  private val bundle = ResourceBundle.getBundle("messages.CidrCoverageBundle")

  fun message(key: String): String = bundle.getString(key)
}
