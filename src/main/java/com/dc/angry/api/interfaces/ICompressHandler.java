package com.dc.angry.api.interfaces;

/**
 * Compression contract: compress and decompress report a failure with CompressException.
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

    byte[] compress(byte[] data) throws CompressException;

    byte[] decompress(byte[] data) throws CompressException;
}
