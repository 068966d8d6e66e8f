package com.dc.angry.base.arch;

/**
 * Outcome of a call that either gives a T or fails with an E; only named as a task's result type.
 */
public class Try<T, E> {
}
