/*
 * Shows a small padded label for a diagnostic line's status, mapping each DiagStatus value to a
 * fixed Portuguese word.
 */
package pt.telnomex.droidcheck.proto.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import pt.telnomex.droidcheck.proto.DiagLine
import pt.telnomex.droidcheck.proto.DiagStatus

internal class DiagLineStatusLabel(
    private val line: DiagLine,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            when (line.status) {
                DiagStatus.OK -> "OK"
                DiagStatus.PARTIAL -> "PARCIAL"
                DiagStatus.FAILED -> "FALHOU"
            },
            style = MaterialTheme.typography.labelSmall,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
        )
    }
}
