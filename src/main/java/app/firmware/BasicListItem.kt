/*
 * Draws a menu row in Compose. The caller supplies the modifier, the title text and a vector icon,
 * and the row centres both vertically with a fixed gap between them.
 */
package app.firmware

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * One full-width list row: a leading icon and a title, padded 4 horizontally and 12 vertically.
 * The modifier comes first, so a clickable modifier covers the whole row.
 */
@Composable
fun BasicListItem(modifier: Modifier = Modifier, title: String, leadingIcon: ImageVector) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 4.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // No content description is given, so accessibility services announce only the title text.
        // The icon is fixed at 32 dp whatever the row height.
        Icon(leadingIcon, contentDescription = null, modifier = Modifier.size(32.dp))
        // A 16 dp gap separates icon and title. The title is sized in sp, so it follows the user's
        // font scale while the icon and padding do not.
        Spacer(modifier = Modifier.width(16.dp))
        Text(text = title, fontSize = 16.sp)
    }
}
