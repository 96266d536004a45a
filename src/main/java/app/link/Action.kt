/*
 * Sealed root of every action type, so a `when` over Action can be exhaustive.
 */
package app.link

sealed class Action
