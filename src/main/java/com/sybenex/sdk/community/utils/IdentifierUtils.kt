/*
 * Produces random identifiers from a random UUID: the full string, a hyphen-free trace form, or
 * its first group.
 */
package com.sybenex.sdk.community.utils

import java.util.UUID

object IdentifierUtils {
    @JvmStatic
    fun generateTraceId():String{
        return generateUUID().lowercase().replace("-","")
    }

    @JvmStatic
    fun generateShortUUID(): String {
        // Keeps only the first hyphen-separated group, which is eight hex characters.
        return generateUUID().split("-")[0]
    }

    @JvmStatic
    fun generateUUID():String{
        return UUID.randomUUID().toString()
    }

}
