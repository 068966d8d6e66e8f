package com.dc.angry.base.arch.node;

/**
 * A path of names read through a cursor.
 */
public interface IPath {

    boolean hasNext();

    String next();

    /**
     * The names already read, as a new path.
     */
    IPath leftOfCursor();

    /**
     * Copies the cursor position, so reading the copy leaves this path's cursor where it was.
     */
    IPath myClone();
}
