/*
 * Steps through text split by a literal delimiter string. Each next call returns one token and
 * skips empty pieces.
 */
package app.core.text;

public final class DelimitedTokens
{
    private int position;
    private String text;
    private String delimiter;

    public DelimitedTokens(String text, String delimiter)
    {
        this.text = text;
        this.delimiter = delimiter;
    }

    // Returns the next non-empty token, or null/empty once the text is used up.
    public final String next()
    {
        String token = null;
        while (this.position < this.text.length() && (token == null || token.length() == 0))
        {
            // For "a,,b" with ",", the calls return "a", then "b" after skipping the empty piece,
            // then null.
            int end = this.text.indexOf(this.delimiter, this.position);
            if (end == -1)
                end = this.text.length();
            token = this.text.substring(this.position, end);
            this.position = end + this.delimiter.length();
        }
        return token;
    }
}
