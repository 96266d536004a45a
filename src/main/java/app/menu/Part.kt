/*
 * Sealed base for form parts, with its subclasses in this package.
 */
package app.menu

sealed class Part
