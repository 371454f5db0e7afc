/*
 * Holds the scan result and the current screen as Compose state for the UI. `scan` runs the
 * scanner off the main thread, and the `scanning` flag keeps two scans from overlapping.
 * `onResume` rescans so that changes made in system Settings show up. `go` pushes the current
 * screen before switching and, on the first visit to a detail screen, stores the baseline snapshot
 * that `Removal.steps` compares against. `back` pops that stack, and `intentLog` collects the
 * outcome of each Settings launch.
 */
package pt.telnomex.droidcheck.proto

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Scan + estado de navegacao do prototipo. Volta atras por uma pilha propria
 * de ecras.
 */
class ScanViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * The scanner is created once with the Application context.
     */
    internal val scanner = DeviceScanner(app)

    /**
     * Only this class can write these properties, and each write triggers recomposition.
     */
    var result by mutableStateOf<ScanResult?>(null); private set
    var scanning by mutableStateOf(false); private set
    var screen by mutableStateOf<Screen>(Screen.Home); private set

    /**
     * This is a plain list rather than observable state, so only the assignment to `screen` drives
     * the UI.
     */
    private val backStack = mutableListOf<Screen>()           // ecras de origem, para o back
    /** estado de cada app na PRIMEIRA vez em que foi aberto (p/ o diff). */
    val initialSnapshot = mutableStateMapOf<String, ScannedApp>()
    /** Diario da remocao: resultado de cada "Abrir" de Settings. */
    val intentLog = mutableStateListOf<String>()

    fun scan() {
        // Calls made while a scan is running are dropped, for example an `onResume` that arrives
        // mid-scan.
        if (scanning) return
        scanning = true
        viewModelScope.launch {
            // Any failure from the scanner becomes null instead of crashing the coroutine.
            val r = withContext(Dispatchers.Default) { runCatching { scanner.scan() }.getOrNull() }
            if (r != null) result = r   // varrimento que falhou mantem o resultado anterior
            // The flag is cleared whether the scan succeeded or failed, so a later call can start
            // a new one.
            scanning = false
        }
    }

    /**
     * Nothing happens before the first scan has produced a result.
     */
    fun onResume() { if (result != null) scan() }   // reflecte a remocao feita no sistema, la fora

    /**
     * Returns null when there is no result yet or the package is not in it.
     */
    fun app(pkg: String): ScannedApp? = result?.apps?.firstOrNull { it.packageName == pkg }

    /** Avanca: guarda a origem para o back. */
    fun go(to: Screen) {
        (to as? Screen.Detail)?.let { app(it.pkg)?.let { s -> initialSnapshot.putIfAbsent(it.pkg, s) } }
        // `putIfAbsent` keeps the first snapshot, so reopening a detail screen does not reset the
        // baseline. If the app is absent from the result, nothing is stored.
        backStack.add(screen); screen = to
    }

    /** Resumo do varrimento: o ecra de diagnostico. */
    fun startSummary() = go(Screen.Diagnostics)

    /**
     * A null `how` from `Removal.open` is logged as a fixed failure message.
     */
    fun logIntent(step: StepKind, how: String?) =
        intentLog.add("${step.name}: ${how ?: "NENHUMA forma funcionou"}")

    /** Volta um passo. `false` => pilha vazia, nada para onde voltar. */
    fun back(): Boolean {
        // On an empty stack the screen stays unchanged.
        val prev = backStack.removeLastOrNull() ?: return false
        screen = prev
        return true
    }
}
