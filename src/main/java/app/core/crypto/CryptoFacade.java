/*
 * Static entry point that hands out crypto helpers from one replaceable provider. Until
 * setProvider installs another one, such as DefaultCryptoProvider, every factory method throws
 * from UnsupportedCryptoProvider.
 */
package app.core.crypto;

public final class CryptoFacade
{
    private static CryptoProvider provider = new UnsupportedCryptoProvider();

    // Always asks the provider for digest type 1, whatever the argument.
    public static Sha1Digest createDigest(int type)
    {
        return provider.createDigest(1);
    }

    public static NoOpGenerator createGenerator()
    {
        return provider.createGenerator();
    }

    /**
     * Replaces the provider for all later calls through this class.
     */
    public static void setProvider(CryptoProvider newProvider)
    {
        provider = newProvider;
    }

    public static DesEdeCipher createCipher()
    {
        return provider.createCipher();
    }

    public static HmacSha1 createMac()
    {
        return provider.createMac();
    }
}
