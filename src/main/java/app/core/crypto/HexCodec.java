/*
 * Converts between byte arrays and hexadecimal text. It writes upper-case digits and reads either
 * case through a 128-entry lookup table.
 */
package app.core.crypto;

public final class HexCodec
{
    private static char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    /**
     * Indexed by ASCII character code; characters that are not hex digits keep the default value
     * 0.
     */
    private static byte[] hexValues = new byte[128];

    static
    {
        for (int i = 0; i < 16; i++)
            hexValues[hexDigits[i]] = (byte)i;
        // lower-case 'a'..'f' decode like 'A'..'F'
        hexValues['a'] = hexValues['A'];
        hexValues['b'] = hexValues['B'];
        hexValues['c'] = hexValues['C'];
        hexValues['d'] = hexValues['D'];
        hexValues['e'] = hexValues['E'];
        hexValues['f'] = hexValues['F'];
    }

    public static String toHex(byte[] data)
    {
        int length = data.length;
        StringBuffer buffer = new StringBuffer(length << 1);
        for (int i = 0; i < length; i++)
        {
            // Masking with 0xFF turns a negative byte into 0..255; for example, 0x3F gives '3' and
            // then 'F'.
            int value = data[i] & 0xFF;
            buffer.append(hexDigits[value >>> 4]);
            buffer.append(hexDigits[value & 0xF]);
        }
        return buffer.toString();
    }

    public static byte[] fromHex(String hex)
    {
        int length = hex.length();
        // Odd lengths round up, so "ABC" decodes to {0x0A, 0xBC}.
        byte[] bytes = new byte[(length + 1) / 2];
        int index = 0;
        // an odd-length string starts with a single low nibble
        if (length % 2 == 1)
        {
            bytes[0] = hexValues[hex.charAt(0)];
            index = 1;
        }
        while (index < length)
        {
            int next = index + 1;
            // next/2 fits both parities: for "ABC", the pair at indexes 1 and 2 lands in slot 1.
            int target = next / 2;
            int high = hexValues[hex.charAt(index)] << 4;
            bytes[target] = (byte)(hexValues[hex.charAt(next)] | high);
            index = next + 1;
        }
        return bytes;
    }
}
