/*
 * Declares one file-private BitmapFactory.Options instance, created once and held for reuse.
 */
package com.opensource.svgaplayer

import android.graphics.BitmapFactory

private val options: BitmapFactory.Options = BitmapFactory.Options()
