/*
 * Immutable action wrapping a Menu2 reference, kept as passed in.
 */
package app.link

import app.menu.Menu2

class MenuHolder : Action {
    val menu: Menu2
    constructor(menu: Menu2) {
        this.menu = menu
    }
}
