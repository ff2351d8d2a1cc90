package app.core.url;

public final class UrlParts
{
    private String scheme;
    private String host;

    public UrlParts(String url)
        throws UrlParseException
    {
        int[] positions = new int[7];
        positions[0] = url.indexOf("://");
        // The "://" belongs to the path or query when the text before it is no scheme.
        if (positions[0] == -1 || !url.substring(0, positions[0]).matches("[A-Za-z0-9+.-]*"))
        {
            this.scheme = "";
        }
        else
        {
            this.scheme = url.substring(0, positions[0]);
            url = url.substring(positions[0] + 3);
        }
        this.scheme = this.scheme.toLowerCase();
        // The leading space lets position 0 mark the character before the host.
        String padded = " " + url;
        positions[1] = 0;
        int queryStart = padded.indexOf("?", positions[1]);
        int paramsStart = padded.indexOf(";", positions[1]);
        positions[4] = queryStart == -1 || paramsStart != -1 && queryStart >= paramsStart ? paramsStart : queryStart;
        // The path starts before the query and the port before the path.
        int end = positions[4] == -1 ? padded.length() : positions[4];
        positions[3] = padded.substring(0, end).indexOf("/");
        positions[2] = padded.substring(0, positions[3] == -1 ? end : positions[3]).indexOf(":");
        positions[5] = padded.length();
        try
        {
            this.host = extractPart(padded, 1, positions);
            extractPart(padded, 2, positions);
            extractPart(padded, 3, positions);
            extractPart(padded, 4, positions);
        }
        catch (Exception e)
        {
            throw new UrlParseException(e.getMessage());
        }
    }

    // Returns the text between the given delimiter position and the next one that was found.
    private static String extractPart(String text, int part, int[] positions)
    {
        int start = positions[part];
        if (start == -1)
            return "";
        String value = null;
        for (int next = part + 1; next < positions.length; next++)
        {
            if (positions[next] != -1)
            {
                value = text.substring(positions[part] + 1, positions[next]);
                break;
            }
        }
        return value != null ? value : "";
    }

    public final String getHost()
    {
        return this.host;
    }
}
