/*
 * Its generate method prints a notice and returns null without producing any bytes.
 */
package app.core.crypto;

public class NoOpGenerator
{
    public byte[] generate()
    {
        System.out.println("Not Doing anything... ");
        return null;
    }
}
