package com.dc.angry.base.ex;

/**
 * Turns exceptions into the text handed to the game.
 */
public interface IExRule {

    String dump(Throwable throwable);

    /**
     * Returns the throwable's stack as text, separate from what dump gives.
     */
    String getStack(Throwable throwable);
}
