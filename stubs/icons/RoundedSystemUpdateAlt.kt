// Stand-in for Icons.Rounded.SystemUpdateAlt of androidx.compose.material:material-icons-extended,
// which no registry here serves: a plain placeholder, one solid square.
package androidx.compose.material.icons.rounded

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.materialIcon
import androidx.compose.material.icons.materialPath
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Paints one filled square, where the library's Rounded.SystemUpdateAlt is a box with a downward
 * arrow drawn with rounded ends.
 */
val Icons.Rounded.SystemUpdateAlt: ImageVector by lazy {
    materialIcon(name = "Rounded.SystemUpdateAlt") {
        materialPath {
            moveTo(5f, 5f)
            lineTo(19f, 5f)
            lineTo(19f, 19f)
            lineTo(5f, 19f)
            close()
        }
    }
}
