package app.lazy;

import components.Clock;

/**
 * Class initialization runs once, so the Clock is built on first access and shared.
 */
final class ClockHolder
{

    static final Clock instance = new Clock();
}
