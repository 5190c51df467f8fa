/*
 * Exact-name matcher with no fallback: matchExact decides, and on success stores the trimmed key
 * portion; id 114.
 */
package app.match.service;

public class SlackMatcher extends BaseMatcher {

    @Override
    public boolean match(String key, String source, int type, StringBuffer value, StringBuffer owner) {
        return super.matchExact(key, source, getName(), value, owner);
    }

    @Override
    public int getId() {
        return 114;
    }

    public String getName() {
        return "Slack";
    }
}
