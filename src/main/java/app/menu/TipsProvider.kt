/*
 * Interface for anything that returns a Tips page on request.
 */
package app.menu

interface TipsProvider {

    fun getTips(): Tips
}
