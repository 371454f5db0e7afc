/*
 * Navigation destinations form a closed set; only Detail carries data, a package name.
 */
package pt.telnomex.droidcheck.proto

sealed interface Screen {
    data object Home : Screen
    data object Results : Screen
    data object Diagnostics : Screen
    data class Detail(val pkg: String) : Screen
}
