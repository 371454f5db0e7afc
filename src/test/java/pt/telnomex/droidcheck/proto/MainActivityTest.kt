/*
 * Drives MainActivity end to end under Robolectric with the fake apps installed before each test.
 * It checks home-to-results navigation and the back stack, the folded OK section, the detail steps
 * turning done after the app is removed and the activity resumes, and the diagnostics screen
 * scanning and copying its report. All assertions match the app's Portuguese strings, so those
 * tests fail if the texts change.
 */
package pt.telnomex.droidcheck.proto

import android.content.ClipboardManager
import android.provider.Settings
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.Lifecycle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * ViewModelProvider hands back the activity's existing ScanViewModel, so the test reads the
     * same intent log that the screens write to.
     */
    private val model get() = ViewModelProvider(rule.activity)[ScanViewModel::class.java]

    @Before
    fun fakes() = installFakes()

    /**
     * Scans run asynchronously, so the tests poll the semantics tree for up to 10 seconds instead
     * of asserting at once.
     */
    private fun waitForText(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Goes through the dispatcher on the UI thread, so MainActivity's callback decides between
     * popping the model's stack and finishing.
     */
    private fun back() = rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }

    /** Scans from the home card and waits for the verdict. */
    private fun scanFromHome() {
        // Waits for the home card's summary of the one threat, which only appears once the scan
        // has finished.
        rule.onNodeWithText("Analisar").performClick()
        waitForText("1 app precisa de atenção")
    }

    @Test
    fun startScanFromHomeThenBack() {
        rule.onNodeWithText("Droid Check").assertExists()
        scanFromHome()
        rule.onNodeWithText("Há apps com sinais fortes de malware. Veja os resultados e remova-as.").assertExists()
        rule.onNodeWithText("Última análise: 2 apps").assertExists()
        rule.onNodeWithText("Ver resultados").performClick()
        rule.onNodeWithText("Resultados").assertExists()
        // The first back returns from results to home. The second meets an empty stack and
        // finishes the activity.
        back()
        rule.onNodeWithText("1 app precisa de atenção").assertExists()
        back()
        assertTrue(rule.activity.isFinishing)
    }

    @Test
    fun resultsBySectionWithOkFolded() {
        scanFromHome()
        rule.onNodeWithText("Ver resultados").performClick()
        rule.onNodeWithText("Ameaças").assertExists()
        rule.onNodeWithText("Lanterna").assertExists()
        rule.onNodeWithText("Ameaça").assertExists()
        rule.onNodeWithText("Ficheiro / desconhecida").assertExists()
        // Notas is OK, so it stays hidden until the section is unfolded.
        rule.onNodeWithText("Notas").assertDoesNotExist()
        rule.onNodeWithText("Mostrar as apps sem problemas").performClick()
        rule.onNodeWithText("Notas").assertExists()
        rule.onNodeWithText("Google Play").assertExists()
        rule.onNodeWithText("Lanterna").performClick()
        rule.onNodeWithText("Porque foi assinalada").assertExists()
    }

    @Test
    fun detailExplainsAndItsStepsTurnDoneOnReturn() {
        scanFromHome()
        rule.onNodeWithText("Ver resultados").performClick()
        rule.onNodeWithText("Lanterna").performClick()
        rule.onNodeWithText("Pode ler o ecrã e tocar por si.").assertExists()
        rule.onNodeWithText("Instalada a partir de um ficheiro.").assertExists()
        // The first step is the accessibility one.
        rule.onAllNodesWithText("Abrir")[0].performScrollTo().performClick()
        // Pressing Open logs one entry in "KIND: action" form and starts the accessibility details
        // settings.
        assertEquals(listOf("ACCESSIBILITY: ACCESSIBILITY_DETAILS_SETTINGS"), model.intentLog.toList())
        assertEquals("android.settings.ACCESSIBILITY_DETAILS_SETTINGS", shadowOf(rule.activity).nextStartedActivity.action)

        // Turning the service off and deleting the package, then moving through STARTED back to
        // RESUMED, calls onResume. That triggers a rescan, after which the app is missing.
        Settings.Secure.putString(rule.activity.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "")
        shadowOf(rule.activity.packageManager).deletePackage(THREAT_PKG)
        rule.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        rule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        waitForText("App removida")
        rule.onAllNodesWithText("Abrir").assertCountEquals(0)
        // Once the app is removed, all three steps count as done against the snapshot, so only
        // check icons remain.
        rule.onAllNodesWithContentDescription("OK").assertCountEquals(3)
        // The package name still shows in the technical rows taken from the snapshot.
        rule.onNodeWithText(THREAT_PKG).assertExists()
    }

    @Test
    fun diagnosticsRunsTheScannerAndCopiesTheReport() {
        rule.onNodeWithText("Diagnóstico").performClick()
        // The diagnostics entry works before any scan and offers to run the scanner from its
        // header.
        rule.onNodeWithText("Ainda não há resultados. Execute o scanner.").assertExists()
        rule.onNodeWithText("Executar scanner agora").performClick()
        waitForText("Apps visíveis")
        rule.onNodeWithText("FALHOU").assertExists()
        rule.onNodeWithText("Copiar relatório").performClick()
        val clip = rule.activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text
        // The copied report uses the enum status names, not the on-screen FALHOU label.
        assertTrue(clip.contains("Apps visíveis [FAILED]"))
        assertEquals("Relatório copiado", ShadowToast.getTextOfLatestToast())
        back()
        // The home card's button comes before the entry below it.
        rule.onAllNodesWithText("Diagnóstico")[0].performClick()
        rule.onNodeWithText("Apps visíveis").assertExists()
    }
}
