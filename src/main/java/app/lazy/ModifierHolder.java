package app.lazy;

import components.Modifier;

/**
 * Class initialization runs once, so the Modifier is built on first access and shared.
 */
final class ModifierHolder
{

    static final Modifier instance = new Modifier();
}
