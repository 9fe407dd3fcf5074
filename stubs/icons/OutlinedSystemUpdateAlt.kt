// Stand-in for Icons.Outlined.SystemUpdateAlt of androidx.compose.material:material-icons-extended,
// which no registry here serves: a plain placeholder, one solid downward triangle.
package androidx.compose.material.icons.outlined

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.materialIcon
import androidx.compose.material.icons.materialPath
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Paints one filled triangle, where the library's Outlined.SystemUpdateAlt is an outlined box with
 * a downward arrow.
 */
val Icons.Outlined.SystemUpdateAlt: ImageVector by lazy {
    materialIcon(name = "Outlined.SystemUpdateAlt") {
        materialPath {
            moveTo(4f, 6f)
            lineTo(20f, 6f)
            lineTo(12f, 20f)
            close()
        }
    }
}
