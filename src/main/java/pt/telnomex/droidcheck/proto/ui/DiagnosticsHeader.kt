/*
 * Renders the diagnostics header: an intro paragraph, the device string, then a row of action
 * buttons and trailing space. The class is itself a composable lambda over LazyItemScope, so it
 * can be passed where such content is expected, but it never uses the scope. Every input comes
 * through the constructor.
 */
package pt.telnomex.droidcheck.proto.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import pt.telnomex.droidcheck.proto.R
import pt.telnomex.droidcheck.proto.ScanResult
import pt.telnomex.droidcheck.proto.ScanViewModel

/**
 * report is the text copied to the clipboard and copied is the toast message shown afterwards;
 * result decides whether the rescan button appears.
 */
internal class DiagnosticsHeader(
    private val device: String,
    private val result: ScanResult?,
    private val model: ScanViewModel,
    private val context: Context,
    private val report: String,
    private val copied: String,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Text(
            stringResource(R.string.diag_intro),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.height(8.dp))
        Text(device, style = MaterialTheme.typography.labelLarge)
        Spacer(Modifier.height(12.dp))
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The rescan button appears only while no result exists; once result is non-null, only
            // the copy button remains.
            if (result == null) {
                // Disabled while model.scanning is true; the click handler is remembered with
                // model as its key, so recomposition reuses it until the model instance changes.
                Button(
                    enabled = !model.scanning, onClick = remember(model) { DiagnosticsRescan(model) }
                ) {
                    Text(
                        "Executar scanner agora",
                        textAlign = TextAlign.Center,
                    )
                }
            }
            // Puts report on the clipboard as plain text labelled Droid Check, then confirms with
            // a short toast.
            FilledTonalButton(
                onClick = {
                    val clip = context.getSystemService(ClipboardManager::class.java)
                    clip.setPrimaryClip(ClipData.newPlainText("Droid Check", report))
                    Toast.makeText(context, copied, Toast.LENGTH_SHORT).show()
                }) {
                Text("Copiar relatório", textAlign = TextAlign.Center)
            }
        }
        Spacer(Modifier.height(16.dp))
    }
}
