/*
 * Empty open subclass of SequenceBase that adds no members.
 */
package app.collect

internal open class SequenceMarker: SequenceBase()
