/*
 * Immutable action describing a named planet with a level and active state.
 */
package app.link

class PlanetEntry : Action {
    val planetName: String
    val level: Int
    val active: Boolean
    /**
     * Omitted arguments default to level 0 and active true.
     */
    constructor(planetName: String, _level: Int = 0, _active: Boolean = true) {
        this.planetName = planetName
        this.level = _level
        this.active = _active
    }
}
