package com.dc.angry.api.interfaces;

/**
 * Compression contract: compress cannot fail, while decompress may reject malformed input with
 * CompressException.
 */
public interface ICompressHandler {
    class CompressException extends Exception{
        public CompressException(Throwable cause) {
            super(cause);
        }

        public CompressException(String msg) {
            super(msg);
        }
    }

    byte[] compress(byte[] data);

    byte[] decompress(byte[] data) throws CompressException;
}
