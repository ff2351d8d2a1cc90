/*
 * Provider that builds a new helper object on every call, backed by the standard Java crypto APIs;
 * it takes effect once passed to CryptoFacade.setProvider.
 */
package app.core.crypto.provider;

import app.core.crypto.CryptoProvider;
import app.core.crypto.DesEdeCipher;
import app.core.crypto.HmacSha1;
import app.core.crypto.NoOpGenerator;
import app.core.crypto.Sha1Digest;

public final class DefaultCryptoProvider
    implements CryptoProvider
{
    @Override
    public final NoOpGenerator createGenerator()
    {
        return new NoOpGenerator();
    }

    @Override
    public final DesEdeCipher createCipher()
    {
        return new DesEdeCipher();
    }

    @Override
    public final HmacSha1 createMac()
    {
        return new HmacSha1();
    }

    @Override
    public final Sha1Digest createDigest(int type)
    {
        // The type is passed on unchanged, and Sha1Digest throws for anything but 1.
        return new Sha1Digest(type);
    }
}
