/*
 * Immutable action holding a non-null item id and position string.
 */
package app.link

class ItemPosition : Action {
    val position: String
    val itemId: String
    /**
     * Arguments go id first, then position.
     */
    constructor(id: String, pos: String) {
        this.itemId = id
        this.position = pos
    }
}
