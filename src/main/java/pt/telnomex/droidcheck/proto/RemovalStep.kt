/*
 * One checklist entry: the step kind and whether it is finished.
 */
package pt.telnomex.droidcheck.proto

data class RemovalStep(val kind: StepKind, val done: Boolean)
