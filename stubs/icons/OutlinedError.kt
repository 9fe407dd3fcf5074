// Stand-in for Icons.Outlined.Error of androidx.compose.material:material-icons-extended, which no
// registry here serves: a plain placeholder, one solid circle.
package androidx.compose.material.icons.outlined

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.materialIcon
import androidx.compose.material.icons.materialPath
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Fills the whole disk, where the library's Outlined.Error is a ring drawn around an exclamation
 * mark.
 */
val Icons.Outlined.Error: ImageVector by lazy {
    materialIcon(name = "Outlined.Error") {
        materialPath {
            moveTo(12f, 2f)
            arcTo(10f, 10f, 0f, true, true, 11.99f, 2f)
            close()
        }
    }
}
