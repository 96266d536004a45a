/*
 * Checks AsyncCallback as a one-shot observer that can be disposed. dispose must detach it from
 * the source so that a later result is never delivered. It keeps only its first subscription: a
 * second one is disposed at once and a ProtocolViolationException goes to the RxJavaPlugins error
 * handler. After dispose, a new subscription is disposed without a report.
 */
package subscriptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.exceptions.ProtocolViolationException;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.subjects.SingleSubject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class AsyncCallbackTest {

    static final class Recorder extends AsyncCallback<String> {
        final List<String> events = new ArrayList<>();
        @Override public void onSuccess(String value) { events.add("success " + value); }
        @Override public void onError(Throwable e) { events.add("error"); }
    }

    @After
    public void resetPlugins() {
        // Removes the error handler a test installed, so it does not catch errors in later tests
        // running in the same JVM.
        RxJavaPlugins.reset();
    }

    @Test
    public void disposeCutsTheSourceAndDropsLateResults() {
        SingleSubject<String> source = SingleSubject.create();
        Recorder callback = new Recorder();
        source.subscribe(callback);
        assertTrue(source.hasObservers());
        callback.dispose();
        assertTrue(callback.isDisposed());
        assertFalse(source.hasObservers());
        // The subject has no observers left, so this late value reaches no callback.
        source.onSuccess("late");
        assertTrue(callback.events.isEmpty());
    }

    @Test
    public void secondSubscriptionIsDisposedAndReported() {
        List<Throwable> reported = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(reported::add);
        Recorder callback = new Recorder();
        Disposable first = Disposables.empty();
        Disposable second = Disposables.empty();
        // The first subscription is kept and stays live until dispose.
        callback.onSubscribe(first);
        callback.onSubscribe(second);
        assertFalse(first.isDisposed());
        assertTrue(second.isDisposed());
        assertEquals(1, reported.size());
        assertTrue(reported.get(0) instanceof ProtocolViolationException);

        // After dispose() a new subscription is disposed silently.
        callback.dispose();
        Disposable third = Disposables.empty();
        callback.onSubscribe(third);
        // dispose also disposes the kept first subscription.
        assertTrue(first.isDisposed());
        assertTrue(third.isDisposed());
        assertEquals(1, reported.size());
    }
}
