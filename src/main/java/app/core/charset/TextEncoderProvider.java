/*
 * Lookup used by TextEncoder.getEncoder; returning null marks the charset as unsupported.
 */
package app.core.charset;

public abstract class TextEncoderProvider
{
    public abstract TextEncoder findEncoder(String charsetName);
}
