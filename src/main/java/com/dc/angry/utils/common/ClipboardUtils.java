/*
 * Copies plain text to, and reads text back from, the system clipboard, looking up
 * ClipboardManager from the application context on each call.
 */
package com.dc.angry.utils.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public final class ClipboardUtils {

    private ClipboardUtils() {
    }

    private static ClipboardManager clipboard() {
        return (ClipboardManager) Utils.getApp().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static void copyText(CharSequence text) {
        clipboard().setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * The first item of the clipboard as text, or null when it is empty.
     */
    public static CharSequence getText() {
        ClipData clip = clipboard().getPrimaryClip();
        // coerceToText also yields text for an item that holds a URI or intent rather than text.
        return clip == null || clip.getItemCount() == 0 ? null : clip.getItemAt(0).coerceToText(Utils.getApp());
    }
}
