/*
 * HTTP entity whose body is a string encoded into a byte array once, at construction. The charset
 * comes from the content type and falls back to HTTP.DEF_CONTENT_CHARSET when the type
 * is null or names none. The content type header is set only when a type is given, and the
 * reported length is the byte count, not the character count.
 */
package entity;

import cz.msebera.android.httpclient.entity.AbstractHttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.protocol.HTTP;
import cz.msebera.android.httpclient.util.Args;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

public class StringEntity extends AbstractHttpEntity implements Cloneable {
    public final byte[] content;

    public StringEntity(String string, ContentType contentType) throws UnsupportedCharsetException {
        Args.notNull(string, "Source string");
        Charset charset;
        if (contentType != null) {
            charset = contentType.getCharset();
        } else {
            charset = null;
        }
        if (charset == null) {
            charset = HTTP.DEF_CONTENT_CHARSET;
        }
        try {
            content = string.getBytes(charset.name());
        } catch (UnsupportedEncodingException e) {
            // The checked encoding exception is turned into the unchecked
            // UnsupportedCharsetException carrying the same charset name.
            throw new UnsupportedCharsetException(charset.name());
        }
        if (contentType != null) {
            setContentType(contentType.toString());
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public long getContentLength() {
        return this.content.length;
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public InputStream getContent() throws IOException {
        return new ByteArrayInputStream(this.content);
    }

    @Override
    public void writeTo(OutputStream outStream) throws IOException {
        outStream.write(this.content);
        outStream.flush();
    }

    @Override
    public boolean isStreaming() {
        return false;
    }
}
