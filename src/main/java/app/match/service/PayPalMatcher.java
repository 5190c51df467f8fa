/*
 * Relies on matchExact alone, so a null or differing source always yields false; id 117.
 */
package app.match.service;

public class PayPalMatcher extends BaseMatcher {

    @Override
    public boolean match(String key, String source, int type, StringBuffer value, StringBuffer owner) {
        return super.matchExact(key, source, getName(), value, owner);
    }

    @Override
    public int getId() {
        return 117;
    }

    public String getName() {
        return "PayPal";
    }
}
