/*
 * Declares another empty interface with no members for implementers to provide.
 */
package functions

interface TaggedMarker
