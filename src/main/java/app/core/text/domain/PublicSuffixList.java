/*
 * Loads a public suffix list from a classpath resource into three static tables that
 * DomainNormalizer queries directly. Each non-blank line becomes one entry: "*." marks a wildcard,
 * "!" marks an exception, and anything else is a plain suffix. Because the tables are static,
 * every construction appends the file again.
 */
package app.core.text.domain;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;
import org.apache.regexp.RE;

public final class PublicSuffixList
{
    /**
     * Plain suffixes, wildcard entries stored without their "*.", and exception entries stored
     * without their "!".
     */
    static Vector suffixes = new Vector();
    static Vector wildcardSuffixes = new Vector();
    static Vector exceptionSuffixes = new Vector();

    PublicSuffixList()
    {
        try
        {
            // The first of the three resource names that exists is used. When none exists, the
            // reader constructor fails and the error is printed below.
            InputStream stream = getClass().getResourceAsStream("/list.txt");
            if (stream == null)
                stream = getClass().getResourceAsStream("/otpsuflist.txt");
            if (stream == null)
                stream = getClass().getResourceAsStream("/pkisuflist.txt");
            InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
            while (true)
            {
                String line = readLine(reader);
                if (line == null)
                {
                    reader.close();
                    return;
                }
                // text after "//" is a comment
                String[] fields = new RE("//").split(line);
                if (fields.length == 0)
                    continue;
                // Only the text before the first "//" counts, so comment-only lines come out blank
                // and are skipped.
                String entry = fields[0].trim();
                if ((entry != null) && (entry.trim().length() == 0))
                    continue;
                Vector target;
                if (entry.startsWith("*."))
                {
                    target = wildcardSuffixes;
                    entry = entry.substring(2);
                }
                else if (entry.startsWith("!"))
                {
                    target = exceptionSuffixes;
                    entry = entry.substring(1);
                }
                else
                {
                    target = suffixes;
                }
                target.addElement(entry);
            }
        }
        catch (Exception e)
        {
            // Load errors are printed rather than thrown, so the tables may stay empty or be
            // partly filled.
            System.out.println("Error reading from puffix list " + e);
        }
    }

    // Reads one line without its line break; returns null at end of input.
    private static String readLine(InputStreamReader reader)
    {
        StringBuffer buffer = null;
        int read;
        try
        {
            read = reader.read();
            // Null only when the stream is already exhausted; an empty line gives an empty string.
            if (read == -1)
                return null;
            buffer = new StringBuffer("");
        }
        catch (Exception e)
        {
            return buffer.toString();
        }
        while (read != -1 && read != 10)
        {
            try
            {
                // Carriage returns are dropped and a line feed ends the line, so both LF and CRLF
                // endings work.
                if (read != 13)
                    buffer.append((char)read);
                read = reader.read();
            }
            catch (Exception e)
            {
                // a read error ends the line
                break;
            }
        }
        return buffer.toString();
    }
}
