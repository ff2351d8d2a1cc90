/*
 * Reduces a host name to its registrable domain with a leading dot, using the static suffix tables
 * of PublicSuffixList. The name is lower-cased, its dot variants are unified and its characters
 * are checked. Leading labels are then stripped until the parent of the remainder is a known
 * suffix. When that finds nothing, a label-count fallback applies: a two-label name is kept whole,
 * a longer one loses its first label, and a single label comes back unchanged.
 */
package app.core.text.domain;

import java.util.Vector;
import org.apache.regexp.RE;

public final class DomainNormalizer
{
    /**
     * Non-null after the first call even if loading failed, so a failed load is not retried.
     */
    private static PublicSuffixList suffixList;

    public static String getNormalizedDomain(String domain)
    {
        try
        {
            // loading the list fills the shared suffix tables
            if (suffixList == null)
                suffixList = new PublicSuffixList();
            String registrable = null;
            // Null or blank input skips everything and returns null.
            if (domain != null && domain.trim().length() != 0)
            {
                // domain is reassigned here, so from this point on the error path returns the
                // lower-cased text.
                domain = domain.toLowerCase();
                // The pattern matches the ASCII dot and three Unicode full-stop characters, and
                // each match becomes an ASCII dot.
                String normalized = replaceAll(domain, "\\.|\u3002|\uff0e|\uff61", ".");
                if (normalized != null)
                {
                    String trimmed = normalized.trim();
                    if (trimmed.length() != 0)
                    {
                        String candidate = replaceAll(trimmed.toLowerCase(), "\\.|\u3002|\uff0e|\uff61", ".");
                        boolean valid = false;
                        if (candidate != null && candidate.trim().length() != 0)
                        {
                            String cleaned = replaceAll(candidate.toLowerCase(), "\\.|\u3002|\uff0e|\uff61", ".").trim();
                            // Among the checks are at most 253 characters, no space and, in the
                            // loop below, only letters, digits, '_', '-' and '.'. A failure skips
                            // the suffix search and goes straight to the fallback.
                            if (cleaned.length() <= 253 && split(cleaned, ".").length <= 127 && split(cleaned, " ").length <= 1)
                            {
                                valid = true;
                                for (int i = 0; i < cleaned.length(); i++)
                                {
                                    char ch = cleaned.charAt(i);
                                    if (!Character.isDigit(ch) && !Character.isLowerCase(ch)
                                            && !Character.isUpperCase(ch) && ch != '_' && ch != '-'
                                            && ch != '.')
                                    {
                                        valid = false;
                                        break;
                                    }
                                }
                            }
                        }
                        if (valid)
                        {
                            // whether the whole name is itself a public suffix
                            boolean isSuffix = false;
                            if (candidate != null)
                            {
                                String trimmedCandidate = candidate.trim();
                                if (trimmedCandidate.length() != 0)
                                {
                                    String bare = replaceAll(trimmedCandidate.toLowerCase(), "\\.|\u3002|\uff0e|\uff61", ".");
                                    if (bare.endsWith("."))
                                        bare = bare.substring(0, bare.length() - 1);
                                    // An exception entry is never a suffix. Otherwise the name
                                    // counts as one when it is listed directly, or when its parent
                                    // is a wildcard entry, as "b.x" is when "x" is one.
                                    if (!PublicSuffixList.exceptionSuffixes.contains(bare))
                                    {
                                        if (PublicSuffixList.suffixes.contains(bare))
                                        {
                                            isSuffix = true;
                                        }
                                        else if (bare.indexOf(".") != -1)
                                        {
                                            String parent = splitLastParts(bare, "\\.", 2)[1];
                                            isSuffix = PublicSuffixList.wildcardSuffixes.contains(parent);
                                        }
                                    }
                                }
                            }
                            // A name that is itself a suffix gets no registrable part and falls to
                            // the fallback; a listed "a.b" returns ".a.b".
                            if (!isSuffix)
                            {
                                if (candidate.endsWith("."))
                                    candidate = candidate.substring(0, candidate.length() - 1);
                                // strip leading labels until the remainder is a known suffix
                                String previous = null;
                                // The loop ends without a result when candidate runs out of dots.
                                while (candidate.indexOf(".") != -1)
                                {
                                    // An exception entry skips the checks and is taken as the
                                    // registrable domain itself.
                                    if (!PublicSuffixList.exceptionSuffixes.contains(candidate))
                                    {
                                        String parent = splitLastParts(candidate, "\\.", 2)[1];
                                        // previous is the name one label longer than candidate. If
                                        // the parent is a wildcard entry, candidate is itself a
                                        // suffix and previous is the answer: "a.b.foo.x" with
                                        // wildcard "x" yields "b.foo.x".
                                        if (previous != null)
                                        {
                                            if (PublicSuffixList.wildcardSuffixes.contains(parent))
                                            {
                                                registrable = previous;
                                                break;
                                            }
                                        }
                                        else if (PublicSuffixList.wildcardSuffixes.contains(candidate))
                                        {
                                            // On the first pass, a candidate that is itself a
                                            // wildcard entry leaves no registrable part.
                                            break;
                                        }
                                        if (!PublicSuffixList.suffixes.contains(parent))
                                        {
                                            previous = candidate;
                                            candidate = parent;
                                            continue;
                                        }
                                    }
                                    registrable = candidate;
                                    break;
                                }
                            }
                        }
                    }
                }
                // A found domain is returned with a leading dot, such as ".example.com".
                if (registrable != null && registrable.trim().length() != 0)
                    return "." + registrable;
                // The fallback works on normalized, which is lower-cased and dot-unified but
                // neither trimmed nor validated.
                String[] labels = split(normalized, "\\.");
                if (labels != null && labels.length != 1 && labels.length != 0)
                {
                    if (labels.length == 2)
                        return "." + normalized;
                    // Longer names lose only their first label, so "a.b.c.d" gives ".b.c.d".
                    return "." + splitLastParts(normalized, "\\.", 2)[1];
                }
                return normalized;
            }
            return null;
        }
        catch (Exception e)
        {
            // on any error the input is returned
            return domain;
        }
    }

    /**
     * Copies the text between matches and puts the replacement in place of each match, scanning on
     * from the end of the previous match.
     */
    private static String replaceAll(String text, String target, String replacement)
    {
        StringBuffer buffer = new StringBuffer();
        int start = 0;
        // target is a pattern, such as the alternatives of the dot separators
        RE pattern = new RE(target);
        while (true)
        {
            if (!pattern.match(text, start))
                return buffer.append(text.substring(start)).toString();
            int found = pattern.getParenStart(0);
            buffer.append(text.substring(start, found));
            buffer.append(replacement);
            start = pattern.getParenEnd(0);
        }
    }

    private static String[] split(String text, String pattern)
    {
        return new RE(pattern).split(text);
    }

    // Splits on the pattern and returns the first piece and the remainder.
    private static String[] splitLastParts(String text, String pattern, int limit)
    {
        // First every piece between matches is collected. Then the first limit-1 pieces are kept,
        // and the last element is the rest of the text from the next piece onward.
        RE tokenizer = new RE(pattern);
        Vector pieces = new Vector();
        int length = text.length();
        int start;
        int next;
        for (start = 0; start < length && tokenizer.match(text, start); start = next)
        {
            int matchStart = tokenizer.getParenStart(0);
            next = tokenizer.getParenEnd(0);
            // An empty match takes one character as its own piece and moves past it, so the scan
            // always advances.
            if (next == start)
            {
                matchStart++;
                pieces.addElement(text.substring(start, matchStart));
                next++;
            }
            else
            {
                pieces.addElement(text.substring(start, matchStart));
            }
        }
        pieces.addElement(text.substring(start));
        String[] allPieces = new String[pieces.size()];
        pieces.copyInto(allPieces);
        // A limit of zero or less keeps every piece.
        int resultSize = Math.min(pieces.size(), limit);
        if (resultSize <= 0)
            resultSize = pieces.size();
        String[] result = new String[resultSize];
        String joined = "";
        int last = resultSize - 1;
        for (int i = 0; i < last; i++)
        {
            result[i] = allPieces[i];
            joined = joined + allPieces[i];
        }
        // Counts how often the last kept piece also appears inside the joined earlier pieces, so
        // that those earlier copies are skipped when the remainder is located.
        int occurrences = 0;
        for (; joined.length() > 0 && joined.indexOf(allPieces[last]) != -1; joined = joined.substring(joined.indexOf(allPieces[last]) + 1))
            occurrences++;
        int offset = 0;
        if (occurrences > 0)
        {
            int position = 0;
            for (int i = 0; i < occurrences; i++)
                position = text.indexOf(allPieces[last], position) + 1;
            offset = position;
        }
        int from;
        if (offset > 0)
        {
            offset++;
            from = text.indexOf(allPieces[last], offset);
        }
        else
        {
            from = last;
        }
        // For "aa.a" with limit 2, the piece "a" occurs twice in "aa", so the search starts at 3
        // and the result is {"aa", "a"}.
        result[last] = text.substring(text.indexOf(allPieces[last], from), text.length());
        return result;
    }
}
