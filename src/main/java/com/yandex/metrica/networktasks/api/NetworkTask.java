/*
 * Guards the lifecycle of one UnderlyingNetworkTask with a small state machine, so that each
 * lifecycle hook on the underlying task fires only when its transition is legal from the current
 * state. The usual path is enqueue from PENDING, then create, then perform, then complete or fail,
 * then finish. perform may run again from RESPONSE_COMPLETE or ERROR as a retry, and skip branches
 * off from ENQUEUED. remove is accepted from any state except PENDING and REMOVED, and it blocks
 * every later transition. The state field is shared across threads and only read or written under
 * this object's monitor.
 */
package com.yandex.metrica.networktasks.api;

import com.yandex.metrica.impl.ob.BackoffPolicy;
import com.yandex.metrica.impl.ob.ExecutionPolicy;
import com.yandex.metrica.impl.ob.TaskExecutor;

import java.util.List;
import java.util.concurrent.Executor;

import javax.net.ssl.SSLSocketFactory;

public class NetworkTask {

    /**
     * State codes used by canTransition; their numeric values carry no ordering meaning, only
     * identity.
     */
    private static final int PENDING = 1;
    private static final int ENQUEUED = 2;
    private static final int CREATED = 3;
    private static final int PERFORMING_REQUEST = 4;
    private static final int RESPONSE_COMPLETE = 5;
    private static final int ERROR = 6;
    private static final int SKIPPED = 7;
    private static final int FINISHED = 8;
    private static final int REMOVED = 9;

    private final Executor executor;
    private final IExecutionPolicy executionPolicy;
    private final ExponentialBackoffPolicy backoffPolicy;
    private final UnderlyingNetworkTask underlyingTask;
    private final List<NetworkTask.ShouldTryNextHostCondition> shouldTryNextHostConditions;

    private final String tag;
    /**
     * Current lifecycle state; starts at PENDING and is changed only through transitionTo or the
     * locked block in complete.
     */
    private int state;

    public NetworkTask(TaskExecutor taskExecutor,
                       ExecutionPolicy executionPolicy,
                       BackoffPolicy backoffPolicy,
                       UnderlyingNetworkTask underlyingNetworkTask,
                       List<NetworkTask.ShouldTryNextHostCondition> shouldTryNextHostConditions,
                       String tag) {
        this.state = PENDING;
        this.executor = taskExecutor;
        this.executionPolicy = executionPolicy;
        this.backoffPolicy = backoffPolicy;
        this.underlyingTask = underlyingNetworkTask;
        this.shouldTryNextHostConditions = shouldTryNextHostConditions;
        this.tag = tag;
    }

    /**
     * Checks the target state and applies it in one locked step, so two threads cannot both pass
     * the same transition; the call into canTransition re-enters the same monitor, which Java
     * allows.
     */
    private synchronized boolean transitionTo(final int state) {
        if (canTransition(state)) {
            this.state = state;
            return true;
        }
        return false;
    }

    // A null result means the transition is not applicable from the current state.
    private synchronized boolean canTransition(final int... states) {
        Boolean isCorrectTransition = Boolean.TRUE;
        // The loop stops as soon as a result is not TRUE, so with several targets all of them must
        // be allowed; complete passes RESPONSE_COMPLETE and ERROR, which share the same condition,
        // state == PERFORMING_REQUEST.
        for (int i = 0; i < states.length && Boolean.TRUE.equals(isCorrectTransition); i++) {
            final int expectedState = states[i];
            switch (expectedState) {
                case PENDING:
                    // Nothing can transition back into PENDING.
                    isCorrectTransition = null;
                    break;
                case ENQUEUED:
                    isCorrectTransition = (state == PENDING);
                    break;
                case CREATED:
                case SKIPPED:
                    if (state == ENQUEUED) {
                        isCorrectTransition = Boolean.TRUE;
                    } else if (state == REMOVED) {
                        isCorrectTransition = Boolean.FALSE;
                    } else {
                        isCorrectTransition = null;
                    }
                    break;
                case PERFORMING_REQUEST:
                    if (state == CREATED || state == RESPONSE_COMPLETE || state == ERROR) {
                        isCorrectTransition = Boolean.TRUE;
                    } else if (state == REMOVED) {
                        isCorrectTransition = Boolean.FALSE;
                    } else {
                        isCorrectTransition = null;
                    }
                    break;
                case RESPONSE_COMPLETE:
                case ERROR:
                    if (state == PERFORMING_REQUEST) {
                        isCorrectTransition = Boolean.TRUE;
                    } else if (state == REMOVED) {
                        isCorrectTransition = Boolean.FALSE;
                    } else {
                        isCorrectTransition = null;
                    }
                    break;
                case FINISHED:
                    if (state == RESPONSE_COMPLETE
                            || state == ERROR
                            || state == SKIPPED
                            || state == ENQUEUED
                            || state == CREATED
                            || state == PERFORMING_REQUEST) {
                        isCorrectTransition = Boolean.TRUE;
                    } else if (state == REMOVED) {
                        isCorrectTransition = Boolean.FALSE;
                    } else {
                        isCorrectTransition = null;
                    }
                    break;
                // From PENDING and from REMOVED, removal is refused; from any other state,
                // including FINISHED, it is accepted.
                case REMOVED:
                    if (state == PENDING) {
                        isCorrectTransition = null;
                    } else {
                        isCorrectTransition = state != REMOVED;
                    }
                    break;
                default:
                    isCorrectTransition = false;
            }
        }
        // Both null and FALSE count as refusals here; for example, fail() while the state is
        // ENQUEUED yields null for ERROR and returns false.
        return Boolean.TRUE.equals(isCorrectTransition);
    }

    public final String getDescription() {
        return underlyingTask.description();
    }

    public final IExecutionPolicy getExecutionPolicy() {
        return executionPolicy;
    }

    public final Executor getExecutor() {
        return executor;
    }

    public final ExponentialBackoffPolicy getBackoffPolicy() {
        return backoffPolicy;
    }

    public final RequestDataHolder getRequestDataHolder() {
        return underlyingTask.getRequestDataHolder();
    }

    public final ResponseDataHolder getResponseDataHolder() {
        return underlyingTask.getResponseDataHolder();
    }

    public final RetryPolicyConfig getRetryPolicyConfig() {
        return underlyingTask.getRetryPolicyConfig();
    }

    public final SSLSocketFactory getSslSocketFactory() {
        return underlyingTask.getSslSocketFactory();
    }

    public final UnderlyingNetworkTask getUnderlyingTask() {
        return underlyingTask;
    }

    public final String getUrl() {
        return underlyingTask.getFullUrlFormer().getUrl();
    }

    public final String getTag() {
        return tag;
    }

    /**
     * Returns false either when the transition is refused or when onCreateTask returns false; in
     * the second case the state still stays CREATED.
     */
    public final boolean create() {
        boolean isCreated = transitionTo(CREATED);
        if (isCreated) {
            isCreated = underlyingTask.onCreateTask();
        }
        return isCreated;
    }

    public final boolean perform() {
        // Accepted from CREATED, and also from RESPONSE_COMPLETE or ERROR, which is how a retry
        // re-enters the request step.
        boolean isPerforming = transitionTo(PERFORMING_REQUEST);
        if (isPerforming) {
            final UnderlyingNetworkTask underlyingTask = this.underlyingTask;
            // Advances the URL former and rebuilds its URL before the request hook runs, so each
            // attempt, including a retry, uses the URL built for that attempt.
            underlyingTask.getFullUrlFormer().nextAttempt();
            underlyingTask.getFullUrlFormer().buildUrl();
            underlyingTask.onPerformRequest();
        }
        return isPerforming;
    }

    public final boolean complete() {
        boolean responseComplete = false;
        boolean isHandled = false;
        // The outcome of onRequestComplete decides the new state, so the check, the hook and the
        // write happen under a single lock; the follow-up hook runs after the lock is released.
        synchronized (this) {
            if (canTransition(RESPONSE_COMPLETE, ERROR)) {
                isHandled = true;
                responseComplete = underlyingTask.onRequestComplete();
                if (responseComplete) {
                    state = RESPONSE_COMPLETE;
                } else {
                    state = ERROR;
                }
            }
        }
        if (isHandled) {
            underlyingTask.onPostRequestComplete(responseComplete);
        }
        // Also false when the transition was refused, so callers cannot tell "not applicable" from
        // "request failed" by this value alone.
        return responseComplete;
    }

    public final void fail(final Throwable e) {
        boolean isError = transitionTo(ERROR);
        if (isError) {
            underlyingTask.onRequestError(e);
        }
    }

    public final void skip() {
        boolean isSkip = transitionTo(SKIPPED);
        if (isSkip) {
            underlyingTask.onShouldNotExecute();
        }
    }

    public final boolean enqueue() {
        boolean isEnqueued = transitionTo(ENQUEUED);
        if (isEnqueued) {
            underlyingTask.onTaskAdded();
        }
        return isEnqueued;
    }

    public final void finish() {
        int state;
        boolean isFinished;
        // The previous state is captured in the same locked step as the transition, so the
        // callbacks below reflect how the task ended rather than the new FINISHED value.
        synchronized (this) {
            state = this.state;
            isFinished = transitionTo(FINISHED);
        }

        if (isFinished) {
            underlyingTask.onTaskFinished();
            // Only RESPONSE_COMPLETE, ERROR and SKIPPED add a second callback; a task finished
            // from ENQUEUED, CREATED or PERFORMING_REQUEST gets only onTaskFinished.
            if (state == RESPONSE_COMPLETE) {
                underlyingTask.onSuccessfulTaskFinished();
            } else if (state == ERROR || state == SKIPPED) {
                underlyingTask.onUnsuccessfulTaskFinished();
            }
        }
    }

    public final void remove() {
        boolean isRemoved = transitionTo(REMOVED);
        if (isRemoved) {
            underlyingTask.onTaskRemoved();
        }
    }

    /**
     * A retry needs another host from the URL former, a live state (neither REMOVED nor FINISHED),
     * and every configured condition to accept the last response code. An empty condition list
     * accepts any code. For example, with one condition that rejects the code, the loop breaks at
     * once and the result is false even when hosts remain.
     */
    public synchronized final boolean canRetry() {
        final boolean hasMoreUrls = underlyingTask.getFullUrlFormer().hasMoreHosts();
        boolean areConditionsTrue = true;
        final int statusCode = underlyingTask.getResponseDataHolder().getResponseCode();
        for (final NetworkTask.ShouldTryNextHostCondition shouldTryNextHostCondition : shouldTryNextHostConditions) {
            if (!shouldTryNextHostCondition.shouldTryNextHost(statusCode)) {
                areConditionsTrue = false;
                break;
            }
        }
        int state = this.state;
        return
                state != REMOVED
                        && state != FINISHED
                        && hasMoreUrls
                        && areConditionsTrue;
    }

}
