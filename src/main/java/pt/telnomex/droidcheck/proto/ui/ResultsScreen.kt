/*
 * The scanned apps in three sections by verdict, in the scanner's order. The OK section stays
 * folded until asked for, so the threats stay in view. A row opens the app's detail.
 */
package pt.telnomex.droidcheck.proto.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import pt.telnomex.droidcheck.core.RiskLevel
import pt.telnomex.droidcheck.proto.R
import pt.telnomex.droidcheck.proto.ScanViewModel
import pt.telnomex.droidcheck.proto.Screen

/**
 * This list fixes the order of the sections on screen, from threats to apps without problems, and
 * pairs each level with its heading resource.
 */
private val sections = listOf(
    RiskLevel.THREAT to R.string.sec_threat,
    RiskLevel.REVIEW to R.string.sec_review,
    RiskLevel.OK to R.string.sec_ok,
)

/**
 * showOk is kept with rememberSaveable, so an unfolded OK section stays open across recreation.
 * Nothing on this screen folds it again.
 */
@Composable
fun ResultsScreen(model: ScanViewModel) {
    val ctx = LocalContext.current
    val apps = model.result?.apps ?: emptyList()
    var showOk by rememberSaveable { mutableStateOf(false) }
    Column(Modifier.fillMaxSize()) {
        TopRow(stringResource(R.string.results_title), model) {
            // Rescan is disabled while a scan is running, which stops a second scan from starting
            // on top of it.
            TextButton(onClick = model::scan, enabled = !model.scanning) {
                Text(stringResource(R.string.action_rescan))
            }
        }
        LazyColumn(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp)) {
            // filter keeps the scanner's order within each group. Every app falls in exactly one
            // group because it has a single level.
            for ((level, title) in sections) {
                val group = apps.filter { it.assessment.level == level }
                // An empty level produces no header at all. If every app is OK, for example, only
                // the OK section appears.
                if (group.isEmpty()) continue
                // The header is keyed by level name and the rows by package name. A package listed
                // twice would repeat a key, which LazyColumn rejects.
                item(key = level.name) {
                    Text(
                        stringResource(title),
                        style = MaterialTheme.typography.titleMedium,
                        modifier = Modifier.padding(top = 16.dp, bottom = 4.dp),
                    )
                }
                // Folded: the OK header stays visible with a button that unfolds it, and continue
                // skips the OK rows altogether.
                if (level == RiskLevel.OK && !showOk) {
                    item { TextButton(onClick = { showOk = true }) { Text(stringResource(R.string.show_all_ok)) } }
                    continue
                }
                // Tapping a row pushes that app's detail screen, identified by package name.
                items(group, key = { it.packageName }) { app ->
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .clickable { model.go(Screen.Detail(app.packageName)) }
                            .padding(vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(Modifier.weight(1f)) {
                            Text(app.label, style = MaterialTheme.typography.bodyLarge)
                            // Shows a short origin derived from the installer. The UI test expects
                            // "Ficheiro / desconhecida" for the package installer and "Google
                            // Play" for the store.
                            Text(
                                originShort(ctx, app.record.installer),
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                        VerdictChip(app.assessment.level)
                    }
                }
            }
        }
    }
}
