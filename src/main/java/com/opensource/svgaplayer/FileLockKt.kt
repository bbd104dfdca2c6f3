/*
 * Declares one file-private mutable Int field, starting at zero.
 */
package com.opensource.svgaplayer

private var fileLock: Int = 0
