/*
 * A cursor over the names of a split path, read with hasNext and next. Clones share the names
 * array, which is never changed, and copy only the cursor.
 */
package com.dc.angry.base.arch.node;

import java.util.Arrays;

/**
 * A "/" separated path; "" has no names.
 */
public class Path implements IPath {

    private final String[] names;

    private int cursor;

    public Path(String path) {
        // String.split drops trailing empty names, so "a/b/" gives [a, b], while a leading "/"
        // gives an empty first name.
        this(path.isEmpty() ? new String[0] : path.split("/"), 0);
    }

    private Path(String[] names, int cursor) {
        this.names = names;
        this.cursor = cursor;
    }

    @Override
    public boolean hasNext() {
        return cursor < names.length;
    }

    @Override
    public String next() {
        // Calling this past the last name throws ArrayIndexOutOfBoundsException, so check hasNext
        // first.
        return names[cursor++];
    }

    @Override
    public IPath leftOfCursor() {
        // For example, "a/b/c" after two next calls gives a new path "a/b" with its cursor at 0.
        return new Path(Arrays.copyOf(names, cursor), 0);
    }

    @Override
    public IPath myClone() {
        return new Path(names, cursor);
    }
}
