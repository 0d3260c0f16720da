/*
 * Picks a non-blank device label, falling back from brand to manufacturer and from model to
 * device, and finally to "Android".
 */
package top.solriza.yyp.core.network

import android.os.Build

fun resolveAndroidClientBrand(
    brand: String? = Build.BRAND,
    manufacturer: String? = Build.MANUFACTURER
): String = brand.orEmpty().trim().ifBlank { manufacturer.orEmpty().trim() }.ifBlank { "Android" }

fun resolveAndroidDeviceModel(
    model: String? = Build.MODEL,
    device: String? = Build.DEVICE
): String = model.orEmpty().trim().ifBlank { device.orEmpty().trim() }.ifBlank { "Android" }
