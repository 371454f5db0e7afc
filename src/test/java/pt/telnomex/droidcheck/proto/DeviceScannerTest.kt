/*
 * Runs the real DeviceScanner under Robolectric against the two fake apps from installFakes. It
 * checks the app order, the labels, the records read from the package manager and settings, the
 * verdicts, and the diagnostics status of several sources. The test ties the scanner's reading of
 * the device to RiskEngine's scores, using the weights pinned in RiskEngineTest.
 */
package pt.telnomex.droidcheck.proto

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pt.telnomex.droidcheck.core.RiskLevel
import pt.telnomex.droidcheck.core.RiskReason.Kind

@RunWith(RobolectricTestRunner::class)
class DeviceScannerTest {
    @Test
    fun scanBuildsRecordsVerdictsAndDiagnostics() {
        installFakes()
        val result = DeviceScanner(RuntimeEnvironment.getApplication()).scan()
        // The sideloaded threat is expected before the store app.
        assertEquals(listOf(THREAT_PKG, PLAY_PKG), result.apps.map { it.packageName })
        val (threat, play) = result.apps
        assertEquals("Lanterna", threat.label)
        assertEquals(RiskLevel.THREAT to 80, threat.assessment.level to threat.assessment.score)
        assertEquals(
            listOf(Kind.ACCESSIBILITY, Kind.HIDDEN, Kind.SIDELOADED, Kind.OVERLAY),
            threat.assessment.reasons.map { it.kind },
        )
        val r = threat.record
        // Neither fake declares a launcher activity, so hasLauncher is false. Overlay comes from
        // the granted window permission.
        assertEquals(listOf(true, false, true, false), listOf(r.hasAccessibility, r.hasLauncher, r.canOverlay, r.canInstallApps))
        assertEquals("com.google.android.packageinstaller", r.installer)
        assertEquals(THREAT_SERVICE, threat.accessibilityComponents.single().flattenToString())
        assertEquals(RiskLevel.OK to 20, play.assessment.level to play.assessment.score)
        assertEquals("com.android.vending", play.record.installer)

        val diag = result.diagnostics.associate { it.name to it.status }
        // Under Robolectric the visible-apps source reads as FAILED, while accessibility and
        // installer still read OK.
        assertEquals(DiagStatus.FAILED, diag["Apps visíveis"])
        assertEquals(DiagStatus.OK, diag["Acessibilidade ligada"])
        assertEquals(DiagStatus.OK, diag["Origem (quem instalou)"])
        // The scan always reports eight sources, whatever their status.
        assertEquals(8, result.diagnostics.size)
    }
}
