package app.chat2;

import e8.a_2;

final class IgnoreBooleanCallbackD extends a_2 {
    @Override
    public final void onError(Throwable error) {
    }

    @Override
    public final void onSuccess(Object result) {
        // The cast throws if the result is not a Boolean; the value is unused.
        Boolean aBoolean = (Boolean) result;
    }
}
