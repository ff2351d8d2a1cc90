/*
 * Default provider of CryptoFacade. Every factory method throws, so nothing can be created until
 * setProvider installs another provider.
 */
package app.core.crypto;

public final class UnsupportedCryptoProvider
    implements CryptoProvider
{
    private static RuntimeException unsupported()
    {
        // A new exception is built per call, so each throw carries its own stack trace.
        return new RuntimeException("ProxyCryptoProvider: Unsupported method");
    }

    @Override
    public final NoOpGenerator createGenerator()
    {
        throw unsupported();
    }

    @Override
    public final DesEdeCipher createCipher()
    {
        throw unsupported();
    }

    @Override
    public final HmacSha1 createMac()
    {
        throw unsupported();
    }

    @Override
    public final Sha1Digest createDigest(int type)
    {
        throw unsupported();
    }
}
