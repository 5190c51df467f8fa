/*
 * Claims a key by exact source name. When no source is given and type is 10, it also claims a key
 * that contains a configured resource string.
 */
package app.match.service;

import app.config.ParamKeys;
import app.resources.ResourceStrings;

public class MailChimpMatcher extends BaseMatcher {

    @Override
    public boolean match(String key, String source, int type, StringBuffer value, StringBuffer owner) {
        if (super.matchExact(key, source, getName(), value, owner) == true)
            return true;
        // Any exception, including a failed resource lookup, is swallowed, so the method just
        // returns false.
        try {

            // MailChimp keys can be unmarked
            //

            if (source == null && type == 10) {
                if (key.contains(ResourceStrings.getString(ParamKeys.s_mailchimp)) == true) {
                    // The key is the portion after the name

                    String base32Key = key.contains(":") ? key.substring(key.indexOf(":") + 1) : key;

                    // Save the key and service details

                    value.append(base32Key.trim());
                    // Only the text after the first colon, trimmed, is stored as the value.
                    owner.append(getName());

                    return true;
                }
            }
        }
        catch (Exception e) {
        }
        return false;
    }

    @Override
    public int getId() {
        return 108;
    }

    public String getName() {
        return "MailChimp";
    }
}
