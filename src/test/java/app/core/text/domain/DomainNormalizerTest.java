/*
 * Checks that getNormalizedDomain cuts a host down to a dot-prefixed registrable domain, one label
 * beyond its suffix, whether that suffix is com, co.uk, foo.ck or just ck.
 */
package app.core.text.domain;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class DomainNormalizerTest {

    @Test
    public void theRegistrableDomainFollowsTheShippedSuffixList() {
        assertEquals(".bank.com", DomainNormalizer.getNormalizedDomain("auth.mail.bank.com"));
        assertEquals(".shop.co.uk", DomainNormalizer.getNormalizedDomain("www.shop.co.uk"));
        assertEquals(".bank.foo.ck", DomainNormalizer.getNormalizedDomain("auth.bank.foo.ck"));
        assertEquals(".www.ck", DomainNormalizer.getNormalizedDomain("auth.www.ck"));
    }
}
