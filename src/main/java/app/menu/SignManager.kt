package app.menu

/** SignManager is the name some callers use for Signer (GalaxyApplication implements it). */
typealias SignManager = Signer
