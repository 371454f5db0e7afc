/*
 * How well each data source could be read in the latest scan, the report that can be copied, and
 * the log of Settings launches. Before any scan, the header offers to run the scanner.
 */
package pt.telnomex.droidcheck.proto.ui

import android.os.Build
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import pt.telnomex.droidcheck.proto.R
import pt.telnomex.droidcheck.proto.ScanViewModel

/**
 * Rebuilds the copyable report on each recomposition. It starts with the device line, then one
 * "name [STATUS] detail" line per diagnostic, then every logged Settings launch. The status uses
 * the enum name rather than a translated label, so a failed source reads, for example, "Apps
 * visíveis [FAILED]", which the UI test looks for in the clipboard.
 */
@Composable
fun DiagnosticsScreen(model: ScanViewModel) {
    val ctx = LocalContext.current
    val result = model.result
    // Before any scan there are no lines, so the report holds only the device line and the intent
    // log.
    val lines = result?.diagnostics ?: emptyList()
    val device = "${Build.MANUFACTURER} ${Build.MODEL} · Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})"
    val report = buildString {
        appendLine(device)
        lines.forEach { appendLine("${it.name} [${it.status}] ${it.detail}") }
        model.intentLog.forEach { appendLine(it) }
    }
    // Resolved here because stringResource is itself a composable and cannot be called from inside
    // the header's click handler, which runs outside composition.
    val copied = stringResource(R.string.diag_copied)
    Column(Modifier.fillMaxSize()) {
        TopRow(stringResource(R.string.diag_title), model)
        LazyColumn(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp)) {
            // Builds the header from the device line, the result, the model, the context, the
            // finished report and the toast text. The header is then applied to this item's scope.
            item { DiagnosticsHeader(device, result, model, ctx, report, copied)(this) }
            // A null result means no scan has run yet. In that case a single empty-state line
            // replaces the per-source rows.
            if (result == null) {
                item { Text(stringResource(R.string.diag_empty)) }
            } else {
                // Builds one row per diagnostic by index. The key and content type are derived
                // from the same lines list.
                items(
                    lines.size,
                    key = DiagnosticsItemKey({ it.name }, lines),
                    contentType = DiagnosticsItemContentType(DiagnosticsNullKey(), lines),
                ) { i ->
                    val line = lines[i]
                    Column(Modifier.padding(vertical = 6.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(line.name, style = MaterialTheme.typography.titleSmall, modifier = Modifier.weight(1f))
                            DiagLineStatusLabel(line)()
                        }
                        Text(line.detail, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
            item {
                Text(
                    stringResource(R.string.diag_intents),
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.padding(top = 16.dp, bottom = 4.dp),
                )
            }
            // Placed after the diagnostics in both branches, so launches logged before any scan
            // still appear. The log is passed as a List through toList().
            items(model.intentLog.toList()) { Text(it, style = MaterialTheme.typography.bodySmall) }
        }
    }
}
