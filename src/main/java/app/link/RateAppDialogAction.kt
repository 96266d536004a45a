/*
 * Singleton action that the parser returns for the "rateapp2" names.
 */
package app.link

object RateAppDialogAction : Action()
