/*
 * Holds navigation route strings; product() fills Product's path placeholder with a URI-encoded
 * path.
 */
package top.solriza.yyp.ui

import android.net.Uri

internal object AppDestinations {
    const val Home = "root/home"
    const val Profile = "root/profile"
    const val Product = "product?path={path}"

    fun product(productPath: String): String = "product?path=${Uri.encode(productPath)}"
}
