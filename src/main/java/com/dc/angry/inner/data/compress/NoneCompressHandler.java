package com.dc.angry.inner.data.compress;

import com.dc.angry.api.interfaces.ICompressHandler;
import com.dc.angry.base.apt.ano.ServiceProvider;

/**
 * Registered as the ICompressHandler for "NONE_COMPRESS"; the data passes through unchanged.
 */
@ServiceProvider(value = ICompressHandler.class, extra = "NONE_COMPRESS")
public class NoneCompressHandler implements ICompressHandler {
    @Override
    public byte[] compress(byte[] data) {
        // Returns the same array, not a copy; a change through either reference shows in both.
        return data;
    }

    @Override
    public byte[] decompress(byte[] data) {
        return data;
    }
}
