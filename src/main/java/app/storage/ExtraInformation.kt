/*
 * Pairs a date stored as a long with an int ttl; data-class equality compares both.
 */
package app.storage

data class ExtraInformation(val date: Long, val ttl: Int)
