/*
 * Empty open class with no members; SequenceMarker extends it.
 */
package app.collect

internal open class SequenceBase
