/*
 * Compresses and decompresses with dictionary-based Zstandard through ZstdWrap, and is registered
 * under "ZSTD". The wrapper fills a one-slot output array and returns an error message. Only an
 * empty message counts as success, so null or non-empty text raises CompressException with that
 * message.
 */
package com.dc.angry.inner.data.compress;

import com.dc.angry.api.interfaces.ICompressHandler;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angryframework.zstdwrap.ZstdWrap;

@ServiceProvider(value = ICompressHandler.class,extra = "ZSTD")
public class ZstdCompressHandler implements ICompressHandler {
    private ZstdWrap mZstdWrap = new ZstdWrap();

    @Override
    public byte[] compress(byte[] data) throws CompressException {
        // A one-slot array acts as an out parameter, and its only slot is returned.
        byte[][] out = new byte[1][];
        try {
            String errMsg = mZstdWrap.dictCompress(out, data);
            if (errMsg == null || !errMsg.isEmpty())
                throw new CompressException(errMsg);
        } catch (CompressException e) {
            throw e;
        } catch (Throwable e) {
            throw new CompressException(e);
        }
        return out[0];
    }

    @Override
    public byte[] decompress(byte[] data) throws CompressException {
        byte[][] out = new byte[1][];
        try {
            String errMsg = mZstdWrap.dictDecompress(out, data);
            if (errMsg == null || !errMsg.isEmpty()) {
                throw new CompressException(errMsg);
            }
        } catch (CompressException e) {
            throw e;
        } catch (Throwable e) {
            throw new CompressException(e);
        }
        return out[0];
    }
}
