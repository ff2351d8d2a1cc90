/*
 * Encodes char arrays as UTF-8 with the platform Charset.
 */
package app.core.charset;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

public final class Utf8Encoder extends TextEncoder
{
    private Charset charset;

    public Utf8Encoder()
    {
        this.charset = Charset.forName("UTF-8");
    }

    @Override
    public final byte[] encode(char[] chars)
    {
        ByteBuffer buffer = this.charset.encode(CharBuffer.wrap(chars));
        // Only the remaining bytes are copied, because the buffer's backing array can be longer
        // than the encoded output.
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        return bytes;
    }
}
