/*
 * Renders the home hero card body from values fixed at construction: a foreground colour, the view
 * model, the latest scan result (null until one exists), its risk level and the threat and review
 * counts. The body picks a status icon, headline and body text from those values. It then shows
 * either a progress bar, while the model reports scanning, or action buttons that call back into
 * the view model to start a scan, open results or start the summary. The card keeps no state of
 * its own and reads the scanning flag from the model each time it composes.
 */
package pt.telnomex.droidcheck.proto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import pt.telnomex.droidcheck.core.RiskLevel
import pt.telnomex.droidcheck.proto.R
import pt.telnomex.droidcheck.proto.ScanResult
import pt.telnomex.droidcheck.proto.ScanViewModel
import pt.telnomex.droidcheck.proto.Screen

/**
 * The body of the home screen's result hero card: status icon, headline, body copy and the scan
 * / results / review actions.
 */
internal class HomeCardContent(
    private val fg: Color,
    private val model: ScanViewModel,
    private val result: ScanResult?,
    private val level: RiskLevel,
    private val threats: Int,
    private val reviews: Int,
) {
    /**
     * As an operator, the card composes when called on the instance directly, for example
     * HomeCardContent(...)() inside another composable.
     */
    @Composable
    operator fun invoke() {
        Column(Modifier.padding(22.dp)) {
            Box(
                Modifier
                    .size(48.dp)
                    .clip(CircleShape)
                    .background(fg.copy(alpha = 0.12f)),
                contentAlignment = Alignment.Center,
            ) {
                // The check mark needs both a result and an OK level. With no result the warning
                // icon shows, whatever the level holds.
                Icon(
                    imageVector =
                    if (result != null && level == RiskLevel.OK) Icons.Filled.Check else Icons.Filled.Warning,
                    contentDescription = null,
                )
            }
            Spacer(Modifier.height(14.dp))
            // The scanning headline applies only when no result exists yet, so a rescan over an
            // existing result keeps that result's headline. Any level other than OK with a result
            // falls to the attention title.
            val title = when {
                model.scanning && result == null -> stringResource(R.string.home_scanning)
                result == null -> stringResource(R.string.home_never_title)
                level == RiskLevel.OK -> stringResource(R.string.home_ok_title)
                else -> {
                    // One count drives both the plural choice and the number shown. For example, 2
                    // threats and 1 review give n = 3.
                    val n = threats + reviews
                    pluralStringResource(R.plurals.home_attention_title, n, n)
                }
            }
            // The body ignores the scanning flag, so a first scan shows the scanning headline
            // above the never-scanned body. THREAT is tested before REVIEW, and any other level
            // with a result gets the OK body.
            val body = when {
                result == null -> stringResource(R.string.home_never_body)
                level == RiskLevel.THREAT -> stringResource(R.string.home_threat_body)
                level == RiskLevel.REVIEW -> stringResource(R.string.home_review_body)
                else -> stringResource(R.string.home_ok_body)
            }
            Text(title, style = MaterialTheme.typography.headlineSmall)
            Spacer(Modifier.height(6.dp))
            Text(body, style = MaterialTheme.typography.bodyMedium)
            Spacer(Modifier.height(18.dp))
            // While scanning, the progress bar replaces every button, so no scan, navigation or
            // summary can be started from this card mid-scan.
            if (model.scanning) {
                LinearProgressIndicator(
                    Modifier
                        .fillMaxWidth()
                        .padding(vertical = 10.dp),
                )
            } else {
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The scan button appears only before the first result. Once a result exists,
                    // only the results and review buttons show.
                    if (result == null) {
                        Button(
                            onClick = model::scan,
                            content = { Text(stringResource(R.string.action_scan)) },
                        )
                    } else {
                        // Threat results get the error colours to stand out.
                        val buttonColors = if (level == RiskLevel.THREAT) {
                            ButtonDefaults.buttonColors(
                                containerColor = MaterialTheme.colorScheme.error,
                                contentColor = MaterialTheme.colorScheme.onError,
                            )
                        } else {
                            ButtonDefaults.buttonColors()
                        }
                        Button(
                            // A lambda, as go needs the Results screen argument, unlike the bare
                            // method references used for the other buttons.
                            onClick = { model.go(Screen.Results) },
                            colors = buttonColors,
                            content = { Text(stringResource(R.string.action_see)) },
                        )
                        // The star icon takes the card's foreground colour, so it matches the
                        // status circle rather than the button's own content colour.
                        OutlinedButton(
                            onClick = model::startSummary,
                            content = {
                                Icon(
                                    Icons.Filled.Star,
                                    contentDescription = null,
                                    modifier = Modifier.size(ButtonDefaults.IconSize),
                                    tint = fg,
                                )
                                Spacer(Modifier.size(ButtonDefaults.IconSpacing))
                                Text(stringResource(R.string.home_diag))
                            },
                        )
                    }
                }
            }
        }
    }
}
