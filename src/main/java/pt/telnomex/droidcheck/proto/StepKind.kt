/*
 * Five step kinds; declaration order fixes each constant's ordinal and compareTo result.
 */
package pt.telnomex.droidcheck.proto

enum class StepKind { ACCESSIBILITY, DEVICE_ADMIN, NOTIFICATIONS, FORCE_STOP, UNINSTALL }
