/*
 * One app: why it was flagged, the removal steps through system Settings against the snapshot
 * taken when the detail was first opened, and its technical data. Once the app is gone from the
 * latest scan the screen says so and keeps the snapshot's data.
 */
package pt.telnomex.droidcheck.proto.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import java.text.DateFormat
import java.util.Date
import pt.telnomex.droidcheck.proto.R
import pt.telnomex.droidcheck.proto.Removal
import pt.telnomex.droidcheck.proto.ScanViewModel
import pt.telnomex.droidcheck.proto.StepKind

/**
 * Maps each removal step kind to its label resource. This when is exhaustive too, so a new
 * StepKind needs a label here.
 */
private fun stepText(kind: StepKind) = when (kind) {
    StepKind.ACCESSIBILITY -> R.string.step_acc
    StepKind.DEVICE_ADMIN -> R.string.step_admin
    StepKind.NOTIFICATIONS -> R.string.step_notif
    StepKind.FORCE_STOP -> R.string.step_stop
    StepKind.UNINSTALL -> R.string.step_uninstall
}

/**
 * Shows the live entry when the app is still in the latest scan and the first-opening snapshot
 * otherwise. The removal steps always compare that snapshot against the live entry. With no
 * snapshot, initial falls back to current, so a first visit compares the app with itself. When
 * both are null, only the top row is drawn, titled with the raw package name and without a chip.
 */
@Composable
fun DetailScreen(model: ScanViewModel, pkg: String) {
    val ctx = LocalContext.current
    val current = model.app(pkg)
    // Estado da primeira abertura; sem ele, o actual.
    val initial = model.initialSnapshot[pkg] ?: current
    val app = current ?: initial
    Column(Modifier.fillMaxSize()) {
        // The title falls back to the package name. The chip appears only when some entry exists.
        TopRow(app?.label ?: pkg, model) { app?.let { VerdictChip(it.assessment.level) } }
        // Skips the whole body when there is nothing to describe. Past this line, both initial and
        // app are non-null.
        if (initial == null || app == null) return@Column
        Column(
            Modifier
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp),
        ) {
            // current is null here only after the live entry has disappeared, so this notice marks
            // a removed app while the snapshot's data stays on screen.
            if (current == null) {
                Text(
                    stringResource(R.string.removed),
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.primary,
                )
            }
            Section(R.string.why)
            // Reasons are listed in the order the assessment holds them, which the engine tests
            // show is by descending weight.
            for (reason in app.assessment.reasons) {
                val (title, text) = reasonText(reason, app)
                Text(title, style = MaterialTheme.typography.titleSmall)
                Text(text, style = MaterialTheme.typography.bodyMedium)
                Spacer(Modifier.height(8.dp))
            }
            Section(R.string.how_remove)
            // A finished step shows a check icon whose content description is the "ok" string,
            // which the UI test counts. A pending step offers an Open button instead.
            for (step in Removal.steps(initial, current)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(stringResource(stepText(step.kind)), Modifier.weight(1f))
                    if (step.done) {
                        Icon(Icons.Filled.Check, stringResource(R.string.ok), Modifier.size(24.dp))
                    } else {
                        // Logs the step kind together with whatever Removal.open returns for it.
                        // Because app may be the snapshot, this still works after the live entry
                        // has gone.
                        TextButton(onClick = { model.logIntent(step.kind, Removal.open(ctx, step.kind, app)) }) {
                            Text(stringResource(R.string.open))
                        }
                    }
                }
            }
            // Always shown, and keyed only by the package name, so it does not depend on a scan
            // entry.
            OutlinedButton(onClick = { Removal.openAppSettings(ctx, pkg) }) {
                Text(stringResource(R.string.step_open_settings))
            }
            Section(R.string.tech_info)
            val r = app.record
            TechRow(R.string.ti_package, pkg)
            TechRow(R.string.ti_version, app.versionName)
            // Formats in the device's default locale and time zone. A missing install time passes
            // null, which TechRow turns into the "unknown" text.
            TechRow(R.string.ti_installed, r.firstInstallMillis?.let { DateFormat.getDateTimeInstance().format(Date(it)) })
            TechRow(R.string.ti_signer, app.signerSha256)
            TechRow(R.string.ti_installer, r.installer)
            // Lists the admin, accessibility and notification components one per line in that
            // order. With none, the string is empty and shows as "unknown".
            TechRow(
                R.string.ti_components,
                (app.adminComponents + app.accessibilityComponents + app.notificationComponents)
                    .joinToString("\n") { it.flattenToShortString() },
            )
            TechRow(R.string.ti_stopped, stringResource(if (app.isStopped) R.string.yes else R.string.no))
        }
    }
}

/**
 * Adds 16 dp above each heading and 8 dp below it, which separates the sections of the scrolling
 * column.
 */
@Composable
private fun Section(title: Int) {
    Spacer(Modifier.height(16.dp))
    Text(stringResource(title), style = MaterialTheme.typography.titleMedium)
    Spacer(Modifier.height(8.dp))
}

/**
 * Both null and "" show the "unknown" string, so callers can pass raw, possibly empty values.
 */
@Composable
private fun TechRow(label: Int, value: String?) {
    Text(stringResource(label), style = MaterialTheme.typography.labelMedium)
    Text(
        value?.takeIf { it.isNotEmpty() } ?: stringResource(R.string.unknown),
        style = MaterialTheme.typography.bodySmall,
        modifier = Modifier.padding(bottom = 6.dp),
    )
}
