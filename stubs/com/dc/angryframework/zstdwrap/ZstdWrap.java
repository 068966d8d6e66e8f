// Stand-in for the maker's native zstd wrapper (its own library with a built-in dictionary): it
// hands the bytes on to zstd-jni, without that dictionary. As the wrapper does, each call puts its
// result in out[0] and returns "" on success, else the error text.
package com.dc.angryframework.zstdwrap;

import com.github.luben.zstd.Zstd;

public class ZstdWrap {
    public String dictCompress(byte[][] out, byte[] in) {
        try {
            out[0] = Zstd.compress(in);
            return "";
        } catch (RuntimeException e) {
            return String.valueOf(e.getMessage());
        }
    }

    public String dictDecompress(byte[][] out, byte[] in) {
        try {
            out[0] = Zstd.decompress(in, (int) Zstd.getFrameContentSize(in));
            return "";
        } catch (RuntimeException e) {
            return String.valueOf(e.getMessage());
        }
    }
}
