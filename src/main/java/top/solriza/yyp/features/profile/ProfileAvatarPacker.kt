/*
 * Turns a picked image URI into a square JPEG, Base64-encoded, for upload. The image is decoded,
 * center-cropped to its shorter side, scaled down to at most `maxSide`, then re-encoded at falling
 * JPEG quality until it fits `maxUploadBytes`. All work runs on the IO dispatcher. Nested
 * `finally` blocks recycle each bitmap that was created along the way, even if compression throws.
 */
package top.solriza.yyp.features.profile

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.util.Base64

import java.io.ByteArrayOutputStream

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.ApiException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun packProfileAvatar(
    context: Context,
    uri: Uri,
    maxSide: Int = 512,
    maxUploadBytes: Int = 2 * 1024 * 1024,
): ProfilePackedAvatar = withContext(Dispatchers.IO) {
    // A URI that cannot be opened or decoded becomes an ApiException here rather than a null
    // result.
    val sourceBitmap = decodeProfileAvatarBitmap(context, uri)
        ?: throw ApiException(AppStrings.get(R.string.shell_ef73f8d45bf1))
    try {
        val normalizedBitmap = cropAndResizeProfileAvatarBitmap(sourceBitmap, maxSide)
        try {
            compressProfileAvatar(normalizedBitmap, maxUploadBytes)
        } finally {
            // Crop and resize may hand back the source bitmap itself; skipping that case leaves
            // its recycling to the outer block only.
            if (normalizedBitmap !== sourceBitmap) {
                normalizedBitmap.recycle()
            }
        }
    } finally {
        sourceBitmap.recycle()
    }
}

private fun decodeProfileAvatarBitmap(context: Context, uri: Uri): Bitmap? {
    // On API 28+, ImageDecoder is tried first with a software allocator. Any failure falls through
    // to BitmapFactory.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        val decodedBitmap = runCatching {
            val source = ImageDecoder.createSource(context.contentResolver, uri)
            ImageDecoder.decodeBitmap(source) { decoder, _, _ ->
                decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
            }
        }.getOrNull()
        if (decodedBitmap != null) {
            return decodedBitmap
        }
    }

    // Returns null when the stream cannot be opened or decoding throws or fails.
    return runCatching {
        context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
    }.getOrNull()
}

private fun cropAndResizeProfileAvatarBitmap(bitmap: Bitmap, maxSide: Int): Bitmap {
    val plan = profileAvatarTransformPlan(
        sourceWidth = bitmap.width,
        sourceHeight = bitmap.height,
        maxSide = maxSide,
    )
    // Cropping is skipped when the plan already covers the whole bitmap, meaning it is square.
    val croppedBitmap = if (
        plan.cropLeft == 0 &&
        plan.cropTop == 0 &&
        plan.cropSize == bitmap.width &&
        plan.cropSize == bitmap.height
    ) {
        bitmap
    } else {
        Bitmap.createBitmap(
            bitmap,
            plan.cropLeft,
            plan.cropTop,
            plan.cropSize,
            plan.cropSize,
        )
    }
    if (croppedBitmap.width == plan.targetSize && croppedBitmap.height == plan.targetSize) {
        return croppedBitmap
    }

    val scaledBitmap = Bitmap.createScaledBitmap(
        croppedBitmap,
        plan.targetSize,
        plan.targetSize,
        true,
    )
    // The cropped intermediate is recycled only when it is neither the result nor the caller's
    // bitmap, which the caller still owns.
    if (scaledBitmap !== croppedBitmap && croppedBitmap !== bitmap) {
        croppedBitmap.recycle()
    }
    return scaledBitmap
}

internal fun profileAvatarTransformPlan(
    sourceWidth: Int,
    sourceHeight: Int,
    maxSide: Int,
): ProfileAvatarTransformPlan {
    // Zero or negative sizes are rejected with IllegalArgumentException.
    require(sourceWidth > 0 && sourceHeight > 0) {
        AppStrings.get(R.string.shell_7580c248d56c)
    }
    val cropSize = minOf(sourceWidth, sourceHeight)
    // Example: 1200×800 with maxSide 512 gives cropSize 800, cropLeft 200, cropTop 0 and
    // targetSize 512. A maxSide of 0 or less disables downscaling.
    val targetSize = if (maxSide > 0) minOf(cropSize, maxSide) else cropSize
    return ProfileAvatarTransformPlan(
        cropLeft = (sourceWidth - cropSize) / 2,
        cropTop = (sourceHeight - cropSize) / 2,
        cropSize = cropSize,
        targetSize = targetSize,
    )
}

private fun compressProfileAvatar(bitmap: Bitmap, maxUploadBytes: Int): ProfilePackedAvatar {
    // Lower the JPEG quality step by step until the result fits the upload limit.
    var quality = 88
    // Tries qualities 88, 78, 68, 58 and 48, which is five encodes at most.
    while (quality >= 48) {
        val outputStream = ByteArrayOutputStream()
        val encoded = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
        val bytes = outputStream.toByteArray()
        // A failed encode is treated like an oversized one and moves on to the next lower quality.
        if (encoded && bytes.size <= maxUploadBytes) {
            return ProfilePackedAvatar(
                base64Buffer = Base64.encodeToString(bytes, Base64.NO_WRAP),
                extName = "jpg",
            )
        }
        quality -= 10
    }
    // Reached when even quality 48 exceeds the limit or every encode failed.
    throw ApiException(AppStrings.get(R.string.shell_c703ebdf0b32))
}
