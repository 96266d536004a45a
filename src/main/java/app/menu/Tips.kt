/*
 * A page of tips with a page number, a total and a visible flag that starts as true.
 */
package app.menu

class Tips(val page: Int, val total: Int, val tips: List<Any?>) {

    var visible = true
}
