// Stand-in for the IDE's toolchains.
package com.jetbrains.cidr.lang.toolchains

/** A toolchain. */
class CidrToolEnvironment
