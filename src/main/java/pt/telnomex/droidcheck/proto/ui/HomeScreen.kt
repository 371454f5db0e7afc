/*
 * The home screen: the app name, the hero card coloured by the worst verdict of the latest scan,
 * the size of that scan, the entry into the diagnostics and the prototype note.
 */
package pt.telnomex.droidcheck.proto.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import pt.telnomex.droidcheck.core.RiskLevel
import pt.telnomex.droidcheck.proto.R
import pt.telnomex.droidcheck.proto.ScanViewModel
import pt.telnomex.droidcheck.proto.Screen

/**
 * Derives everything the card shows from the latest result: the threat and review counts, plus a
 * level that chooses the colours. A null result gives empty counts, grey colours, no scan-size
 * line and no result to the card content. The diagnostics entry and the prototype note are always
 * drawn.
 */
@Composable
fun HomeScreen(model: ScanViewModel) {
    val result = model.result
    val levels = result?.apps?.map { it.assessment.level } ?: emptyList()
    val threats = levels.count { it == RiskLevel.THREAT }
    val reviews = levels.count { it == RiskLevel.REVIEW }
    // O pior veredicto manda na cor do cartao.
    val level = levels.maxOrNull() ?: RiskLevel.OK
    val risk = LocalRiskColors.current
    // The check for result == null must come first. Otherwise a scan that has not run would show
    // the OK colours instead of the neutral surface ones.
    val (bg, fg) = when {
        result == null -> MaterialTheme.colorScheme.surfaceVariant to MaterialTheme.colorScheme.onSurfaceVariant
        level == RiskLevel.THREAT -> risk.threat to risk.onThreat
        level == RiskLevel.REVIEW -> risk.review to risk.onReview
        else -> risk.ok to risk.onOk
    }
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
    ) {
        Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineMedium)
        Spacer(Modifier.height(16.dp))
        Card(
            Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = bg, contentColor = fg),
        ) {
            // The card's body is built from the content colour, the model, the result, the chosen
            // level and both counts. The returned composable is then invoked in place.
            HomeCardContent(fg, model, result, level, threats, reviews)()
        }
        // Drawn only after a scan. The app count both picks the plural form and fills the number,
        // so two apps read "Última análise: 2 apps" in the UI test.
        if (result != null) {
            Spacer(Modifier.height(8.dp))
            Text(
                pluralStringResource(R.plurals.home_last_scan, result.apps.size, result.apps.size),
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // In the entry below, clickable comes before padding, so the 12 dp padding is part of the
        // touch area. A tap pushes the diagnostics screen.
        Spacer(Modifier.height(16.dp))
        // Sempre visivel, mesmo antes do primeiro varrimento.
        Column(
            Modifier
                .fillMaxWidth()
                .clickable { model.go(Screen.Diagnostics) }
                .padding(vertical = 12.dp),
        ) {
            Text(stringResource(R.string.home_diag), style = MaterialTheme.typography.titleMedium)
            Text(
                stringResource(R.string.home_diag_sub),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        Spacer(Modifier.height(24.dp))
        // The prototype note always closes the column, whether or not a scan has run.
        Text(
            stringResource(R.string.home_proto_note),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
