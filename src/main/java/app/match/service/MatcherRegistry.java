/*
 * Holds every service matcher in a fixed order and picks the first one that accepts a key, with
 * BaseMatcher appended last as a catch-all.
 */
package app.match.service;

import java.util.ArrayList;
import java.util.Iterator;

public class MatcherRegistry extends ArrayList<ServiceMatcher> {

    public MatcherRegistry() {
        // Assign the matchers for the named services

        this.add(new AmazonMatcher());
        this.add(new AmazonWebServicesMatcher());
        this.add(new DiscordMatcher());
        this.add(new DreamHostMatcher());
        this.add(new DropboxMatcher());
        this.add(new FacebookMatcher());
        this.add(new GitHubMatcher());
        this.add(new GoogleMatcher());
        this.add(new LastPassMatcher());
        this.add(new MailChimpMatcher());
        this.add(new OktaMatcher());
        this.add(new PayPalMatcher());
        this.add(new RegistroMatcher());
        this.add(new SlackMatcher());
        this.add(new TeamViewerMatcher());
        this.add(new TwitterMatcher());
        this.add(new WordPressMatcher());
        this.add(new KrakenMatcher());

        // Add this last as the wildcard (triggers if there is no matcher)

        this.add(new BaseMatcher());
    }

    /**
     * Tries matchers in insertion order and returns the first that accepts. The shown matchers
     * append to keyId and serviceId only on success, so the buffers hold that winner's output.
     * BaseMatcher accepts any non-null key, so null comes back only if it was removed from the
     * list.
     */
    public ServiceMatcher findMatcher(String key, String serviceName, int type, StringBuffer keyId, StringBuffer serviceId) {
        Iterator<ServiceMatcher> iterator = this.iterator();

        while (iterator.hasNext()) {
            ServiceMatcher entry = iterator.next();

            if (entry.match(key, serviceName, type, keyId, serviceId) == true)
                return entry;
        }

        return null;
    }
}
