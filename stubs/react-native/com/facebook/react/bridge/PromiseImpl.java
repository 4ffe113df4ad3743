/*
 * Stand-in for React Native (its JS engine and bridge cannot run here): only the members this project calls.
 */
package com.facebook.react.bridge;

/** A promise settled through two callbacks: the first settlement wins, later ones are ignored. */
public class PromiseImpl implements Promise {
    private Callback resolve;
    private Callback reject;

    public PromiseImpl(Callback resolve, Callback reject) {
        this.resolve = resolve;
        this.reject = reject;
    }

    @Override
    public synchronized void resolve(Object value) {
        if (resolve != null) resolve.invoke(value);
        resolve = reject = null;
    }

    @Override
    public synchronized void reject(Throwable throwable) {
        if (reject != null) reject.invoke(throwable);
        resolve = reject = null;
    }
}
