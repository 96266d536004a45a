package app.menu

/**
 * The settings source a browser presenter may be given; none of its callers reads a member yet.
 */
interface SettingsRepository
