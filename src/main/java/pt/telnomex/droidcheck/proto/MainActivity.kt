/*
 * The launcher activity. It takes the ScanViewModel from its ViewModelProvider and draws the screen
 * that the model names. The system back button pops the model's own stack and finishes the activity
 * once that is empty; every return to the activity rescans, so changes made in Settings show up.
 */
package pt.telnomex.droidcheck.proto

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import androidx.lifecycle.ViewModelProvider
import pt.telnomex.droidcheck.proto.ui.DetailScreen
import pt.telnomex.droidcheck.proto.ui.DiagnosticsScreen
import pt.telnomex.droidcheck.proto.ui.DroidCheckTheme
import pt.telnomex.droidcheck.proto.ui.HomeScreen
import pt.telnomex.droidcheck.proto.ui.ResultsScreen

class MainActivity : ComponentActivity() {

    private lateinit var model: ScanViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        model = ViewModelProvider(this)[ScanViewModel::class.java]
        // Pilha vazia: sai da app.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() { if (!model.back()) finish() }
        })
        setContent {
            DroidCheckTheme {
                Surface(Modifier.fillMaxSize()) {
                    when (val s = model.screen) {
                        Screen.Home -> HomeScreen(model)
                        Screen.Results -> ResultsScreen(model)
                        Screen.Diagnostics -> DiagnosticsScreen(model)
                        is Screen.Detail -> DetailScreen(model, s.pkg)
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        model.onResume()
    }
}
