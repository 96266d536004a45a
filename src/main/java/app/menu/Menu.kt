package app.menu

/** The page menu: Menu is the name some callers use for Menu2. */
typealias Menu = Menu2
