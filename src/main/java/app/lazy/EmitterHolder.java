package app.lazy;

import components.Emitter;

/**
 * Class initialization runs once, so the Emitter is built on first access and shared.
 */
final class EmitterHolder
{

    static final Emitter instance = new Emitter();
}
