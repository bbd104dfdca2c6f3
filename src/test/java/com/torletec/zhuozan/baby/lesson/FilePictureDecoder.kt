package com.torletec.zhuozan.baby.lesson

import android.graphics.ImageDecoder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowImageDecoder
import java.io.FileDescriptor
import java.io.FileInputStream

/**
 * The host's part: Robolectric's ImageDecoder decodes no picture from a file descriptor on SDK
 * 35 (ImageView.setImageURI of a file, as the lessons' exercises set their pictures); this one
 * reads the file and decodes its bytes.
 */
@Implements(ImageDecoder::class, isInAndroidSdk = false)
class FilePictureDecoder : ShadowImageDecoder() {
    companion object {
        @JvmStatic
        @Implementation
        fun nCreate(fd: FileDescriptor, length: Long, preferAnimation: Boolean, source: ImageDecoder.Source): ImageDecoder {
            val bytes = FileInputStream(fd).readBytes()
            return ImageDecoder::class.java.getDeclaredMethod("nCreate", ByteArray::class.java, Int::class.java, Int::class.java, Boolean::class.java, ImageDecoder.Source::class.java)
                    .apply { isAccessible = true }.invoke(null, bytes, 0, bytes.size, preferAnimation, source) as ImageDecoder
        }
    }
}
