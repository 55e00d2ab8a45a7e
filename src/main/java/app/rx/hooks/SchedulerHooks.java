/*
 * Lets two optional static handlers take part in scheduler setup: one decides how a scheduler is
 * first produced from a Callable, the other replaces or wraps a scheduler that already exists.
 * initScheduler calls the Callable itself when no init handler is set, and otherwise hands the
 * Callable to the handler; both paths reject a null result. decorateScheduler returns its argument
 * unchanged when no handler is set. Each call reads the handler field once into a local, so a
 * handler changed meanwhile affects only later calls.
 */
package app.rx.hooks;

import io.reactivex.Scheduler;

import java.util.concurrent.Callable;

import io.reactivex.internal.util.ExceptionHelper;

import io.reactivex.functions.Function;

public final class SchedulerHooks {

    /**
     * Volatile so that a handler stored on one thread is seen by calls on other threads; null
     * means schedulers pass through undecorated.
     */
    private static volatile Function<Scheduler, Scheduler>
            onSchedulerHandler;

    /**
     * Volatile for the same reason; null means initScheduler calls the default Callable directly.
     */
    private static volatile Function<Callable<Scheduler>, Scheduler>
            applyFunction;

    /**
     * This method declares no checked exceptions, so any Throwable from apply goes through
     * ExceptionHelper.wrapOrThrow and its result is thrown.
     */
    static <T, R> R applyWrapped(Function<T, R> function, T param) {
        try {
            return function.apply(param);
        } catch (Throwable ex) {
            throw ExceptionHelper.wrapOrThrow(ex);
        }
    }

    /**
     * The handler receives the Callable itself, not its result, so it may call it, wrap it or
     * ignore it; only its own return value is checked for null.
     */
    static Scheduler applyInitHandler(Function<Callable<Scheduler>, Scheduler> initHandler, Callable<Scheduler> defaultValue) {
        Scheduler result = applyWrapped(initHandler, defaultValue);
        if (result == null) {
            throw new NullPointerException("Scheduler Callable returned null");
        }
        return result;
    }

    /**
     * Any Throwable from call, including the NullPointerException thrown here for a null result,
     * goes through wrapOrThrow, so callers never see a checked exception.
     */
    static Scheduler callDefaultScheduler(Callable<Scheduler> defaultValue) {
        try {
            Scheduler result = defaultValue.call();
            if (result == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            }
            return result;
        } catch (Throwable ex) {
            throw ExceptionHelper.wrapOrThrow(ex);
        }
    }

    public static Scheduler initScheduler(Callable<Scheduler> defaultScheduler) {
        if (defaultScheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        // One read of the volatile field keeps the null check and the call on the same handler.
        Function<Callable<Scheduler>, Scheduler> f = applyFunction;
        if (f == null) {
            return callDefaultScheduler(defaultScheduler);
        }
        return applyInitHandler(f, defaultScheduler);
    }

    public static Scheduler decorateScheduler(Scheduler scheduler) {
        if (scheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        // Same single read as in initScheduler, so a handler cleared between the check and the
        // call cannot be passed to applyWrapped as null.
        Function<Scheduler, Scheduler> f = onSchedulerHandler;
        if (f == null) {
            return scheduler;
        }
        return applyWrapped(f, scheduler);
    }

}
