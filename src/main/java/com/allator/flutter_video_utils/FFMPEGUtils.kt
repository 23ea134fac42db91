/*
 * Reads video files with FFmpegMediaMetadataRetriever to produce either a JPEG thumbnail or a map
 * of basic metadata. createThumb takes a frame via getThumbBitmap, rotated by the file's "rotate"
 * metadata. saveThumb then scales that frame so both sides meet the minimums and writes it at the
 * given JPEG quality. getVideoInfo reads size, dimensions, rotation, duration and creation time.
 * Each call creates its own retriever and releases it in a finally block, so no state is shared
 * between calls.
 */
package com.allator.flutter_video_utils

import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.Log
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import wseemann.media.FFmpegMediaMetadataRetriever

object FFMPEGUtils {

    fun createThumb(
        srcPath: String,
        destPath: String,
        minWidth: Float,
        minHeight: Float,
        quality: Int
    ): Boolean {
        val bitmap = getThumbBitmap(srcPath)
        // A frame that cannot be read yields false without touching destPath.
        return when (bitmap) {
            null -> false
            else -> saveThumb(bitmap, File(destPath), minWidth, minHeight, quality)
        }
    }

    private fun saveThumb(
        bitmap: Bitmap,
        destFile: File,
        minWidth: Float,
        minHeight: Float,
        quality: Int
    ): Boolean {
        var out: FileOutputStream? = null
        try {
            out = FileOutputStream(destFile)
            val fWidth: Float = bitmap.width.toFloat()
            val fHeight: Float = bitmap.height.toFloat()
            // Taking the larger of the two ratios makes both sides reach their minimum while
            // keeping the aspect ratio. For example, a 1000x500 frame with minimums 200x200 gives
            // max(0.4, 0.2) = 0.4 and a 400x200 thumbnail. Ratios above 1 enlarge the frame.
            val scale: Float = (minHeight / fHeight).coerceAtLeast(minWidth / fWidth)
            val resized: Bitmap =
                Bitmap.createScaledBitmap(bitmap, (fWidth * scale).toInt(),
                        (fHeight * scale).toInt(), true)

            // quality is passed straight to compress as the JPEG quality, and the returned flag
            // reports whether encoding succeeded.
            val written = resized.compress(Bitmap.CompressFormat.JPEG, quality, out)
            out.flush()
            out.close()
            bitmap.recycle()
            resized.recycle()
            return written
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            out?.close()
        }
        // Reached only when opening or writing the file threw; the stack trace has already been
        // printed.
        return false
    }

    private fun getThumbBitmap(filePath: String): Bitmap? {
        val retriever = FFmpegMediaMetadataRetriever()
        var bitmap: Bitmap? = null
        try {
            retriever.setDataSource(filePath)
            var rotation: Float = 0.0F
            // When rotation metadata is absent the angle stays at 0, and the frame is copied
            // unrotated.
            val rotationValue: String? = retriever.extractMetadata("rotate")
            if (rotationValue != null) {
                rotation = rotationValue.toFloat()
            }
            val frameBitmap: Bitmap? = retriever.getFrameAtTime(0, 1)
            if (frameBitmap == null) {
                return bitmap
            }
            val matrix: Matrix = Matrix()
            matrix.postRotate(rotation)
            // Copying through the matrix applies the rotation with filtering. For example, a
            // rotate value of "90" turns a 1920x1080 frame into 1080x1920.
            bitmap = Bitmap.createBitmap(
                    frameBitmap, 0, 0, frameBitmap.width,
                    frameBitmap.height, matrix, true
            )
        } catch (_: Exception) {

        } finally {
            retriever.release()
        }
        return bitmap
    }


    fun getVideoInfo(filePath: String): Map<String, Any?> {

        val retriever = FFmpegMediaMetadataRetriever()
        try {
            retriever.setDataSource(filePath)

            // Only rotation and createdAt tolerate missing metadata: rotation then defaults to 0
            // and createdAt stays null.
            val rotation: Int = retriever.extractMetadata("rotate")?.toInt() ?: 0
            // If filesize, video_width, video_height or duration is missing or not an integer,
            // toInt throws and the catch returns an empty map. Callers therefore get either every
            // field or none.
            val size: Int = retriever.extractMetadata("filesize").toInt()
            val width: Int = retriever.extractMetadata("video_width").toInt()
            val height: Int = retriever.extractMetadata("video_height").toInt()
            val createdAt: String? = retriever.extractMetadata("creation_time")
            val duration: Int = retriever.extractMetadata("duration").toInt()

            Log.e("flutter_video_utils",
                    "rotation $rotation\n size $size\n width $width\n height $height\n createAt $createdAt\nduration $duration")
            return mapOf(
                    "rotation" to rotation,
                    "width" to width,
                    "size" to size,
                    "height" to height,
                    "createdAt" to createdAt,
                    "duration" to duration
            )
        } catch (e: Exception) {
            Log.e("getVideoInfo", e.toString())
            return mapOf()
        } finally {
            retriever.release()
        }


    }


}
