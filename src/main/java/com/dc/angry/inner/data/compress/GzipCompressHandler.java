/*
 * Compresses and decompresses byte arrays with GZIP entirely in memory, and is registered under
 * "GZIP". The public methods wrap any throwable from the helpers in CompressException. Compression
 * writes the whole input through one GZIPOutputStream. Decompression reads in 256-byte chunks
 * until the stream is exhausted.
 */
package com.dc.angry.inner.data.compress;

import com.dc.angry.api.interfaces.ICompressHandler;
import com.dc.angry.base.apt.ano.ServiceProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

@ServiceProvider(value = ICompressHandler.class, extra = "GZIP")
public class GzipCompressHandler implements ICompressHandler {
    @Override
    public byte[] compress(byte[] data) throws CompressException {
        try {
            return compressForGzip(data);
        } catch (Throwable e) {
            throw new CompressException(e);
        }
    }

    @Override
    public byte[] decompress(byte[] data) throws CompressException {
        try {
            return decompressForGzip(data);
        } catch (Throwable e) {
            throw new CompressException(e);
        }
    }

    private static byte[] compressForGzip(byte[] data) {
        ByteArrayOutputStream byteArrayOutputStream;
        GZIPOutputStream gzip;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            gzip = new GZIPOutputStream(byteArrayOutputStream);
            gzip.write(data);
            // gzip must be closed before toByteArray, because closing writes the remaining deflate
            // data and the GZIP trailer. Reading earlier gives truncated output.
            gzip.close();
            byte[] compressed = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.flush();
            byteArrayOutputStream.close();
            return compressed;
        } catch (IOException e) {
            // An IOException here makes compress return null instead of throwing.
            e.printStackTrace();
        }
        return null;
    }

    private static byte[] decompressForGzip(byte[] data) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream;
        ByteArrayInputStream byteArrayInputStream;
        GZIPInputStream gzip;
        byte[] buf;
        int num;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            byteArrayInputStream = new ByteArrayInputStream(data);
            gzip = new GZIPInputStream(byteArrayInputStream);
            buf = new byte[256];
            // read returns -1 at the end of the stream, which ends the loop. Null input fails
            // earlier and is wrapped by decompress.
            while ((num = gzip.read(buf, 0, buf.length)) > 0) {
                byteArrayOutputStream.write(buf, 0, num);
            }
            gzip.close();
            byteArrayInputStream.close();
            byteArrayOutputStream.close();
            // Reading after close works, because closing a ByteArrayOutputStream has no effect.
            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown so that decompress turns it into a CompressException.
            throw e;
        }
    }
}
