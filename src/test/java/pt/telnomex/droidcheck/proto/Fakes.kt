/*
 * Sets up the shared device state for the Robolectric tests. It installs two third-party apps
 * through the shadow package manager, each with granted permissions and an install source, and
 * then enables one accessibility service for the first app in secure settings. installFakes must
 * run before any scan for the expected verdicts to hold.
 */
package pt.telnomex.droidcheck.proto

import android.Manifest
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.provider.Settings
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Sideloaded, with accessibility on and overlay: ACCESSIBILITY, HIDDEN, SIDELOADED, OVERLAY = 80. */
const val THREAT_PKG = "com.exemplo.lanterna"
/** From Google Play, HIDDEN alone (20): OK. */
const val PLAY_PKG = "com.exemplo.notas"
/**
 * The component in package/class form, the same string the scanner's flattenToString output is
 * compared against.
 */
const val THREAT_SERVICE = "$THREAT_PKG/$THREAT_PKG.Servico"

/** Installs the two fake third-party apps through Robolectric's package manager. */
fun installFakes() {
    val app = RuntimeEnvironment.getApplication()
    val pm = shadowOf(app.packageManager)
    // Marks every requested permission as granted and sets the initiating and installing package
    // to the same installer.
    fun install(name: String, label: String, installer: String, vararg perms: String) {
        pm.installPackage(PackageInfo().apply {
            packageName = name
            versionName = "1.0"
            requestedPermissions = arrayOf(*perms)
            requestedPermissionsFlags = IntArray(perms.size) { PackageInfo.REQUESTED_PERMISSION_GRANTED }
            applicationInfo = ApplicationInfo().apply { packageName = name; nonLocalizedLabel = label }
        })
        pm.setInstallSourceInfo(name, installer, installer)
    }
    install(THREAT_PKG, "Lanterna", "com.google.android.packageinstaller", Manifest.permission.SYSTEM_ALERT_WINDOW)
    install(PLAY_PKG, "Notas", "com.android.vending")
    // Enables only the threat app's service. The second app therefore has no accessibility signal.
    Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, THREAT_SERVICE)
}
