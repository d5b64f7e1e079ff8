/*
 * Reads a local file whole into a message part marked as an attachment, with a MIME type guessed
 * from the file name.
 */
package com.sun.portal.netmail.protocol;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLConnection;

/** A local file attached to a message being composed. */
public class FileMessagePart extends MessagePart {
    public String absPath, filename;

    public FileMessagePart(File file) throws IOException {
        absPath = file.getAbsolutePath();
        filename = file.getName();
        mimeType = URLConnection.guessContentTypeFromName(filename);
        // A read may return fewer bytes than asked, so it loops until the array is full or the
        // stream ends; if the stream ends early, the tail stays zero and size still reports the
        // array length.
        content = new byte[(int)file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int n = 0;
            while (n < content.length) {
                int r = in.read(content, n, content.length - n);
                if (r < 0)
                    break;
                n += r;
            }
        } finally {
            in.close();
        }
        size = content.length;
        isAttachment = true;
    }
}
