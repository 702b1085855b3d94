package com.sybenex.android.mop.internal;

/**
 * One step of a chain of asynchronous steps: a step calls nextOperator.perform(...) with its
 * result when it is done. a.setNext(b).setNext(c) chains a, b and c.
 */
public abstract class Operator {
    protected Operator nextOperator;

    public abstract void perform(Object... args);

    /**
     * Returns the given operator, so that calls chain.
     */
    public Operator setNext(Operator next) {
        nextOperator = next;
        return next;
    }
}
