/*
 * Factory contract behind CryptoFacade for the cipher, MAC, digest and generator helpers.
 */
package app.core.crypto;

public abstract interface CryptoProvider
{
    public abstract NoOpGenerator createGenerator();

    public abstract DesEdeCipher createCipher();

    public abstract HmacSha1 createMac();

    public abstract Sha1Digest createDigest(int type);
}
