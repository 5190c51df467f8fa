/*
 * Matches keys to this service by exact source name first. For type 40 only, it then falls back to
 * a resource-string marker in the key or to a URL-decoded source name.
 */
package app.match.service;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import app.config.ParamKeys;
import app.config.ResourceIds;
import app.resources.ResourceStringException;
import app.resources.ResourceStrings;

public class AmazonWebServicesMatcher extends BaseMatcher {

    @Override
    public boolean match(String key, String source, int type, StringBuffer value, StringBuffer owner) {
        if (super.matchExact(key, source, getName(), value, owner) == true)
            return true;

        if (type == 40) {
            try {
                if (source == null) {
                    // With no source, matchExact has already failed, so the key itself must
                    // contain the configured marker text. The part after the first colon, trimmed,
                    // becomes the value.
                    if (key.contains(ResourceStrings.getString(ParamKeys.s_mfa_device)) == true) {
                        // The key is the portion after the name

                        String base32Key = key.contains(":") ? key.substring(key.indexOf(":") + 1) : key;

                        // Save the key and service details

                        value.append(base32Key.trim());
                        owner.append(getName());

                        return true;
                    }
                }
                else {
                    // Decoding lets a source that carries the name with %20 or '+' in place of its
                    // spaces equal the name, which the raw exact match missed.
                    source = URLDecoder.decode(source, ResourceStrings.getString(ResourceIds.URL_ENCODING));

                    // Check if the service source matches the name

                    if (source != null && source.equalsIgnoreCase(getName()) == true) {
                        //  The key is the portion after the name

                        String base32Key = key.contains(":") ? key.substring(key.indexOf(":") + 1) : key;

                        // Save the key and service details

                        value.append(base32Key.trim());
                        owner.append(getName());

                        return true;
                    }
                }

            } catch (UnsupportedEncodingException | ResourceStringException e) {
            }
        }

        // Other types, a failed resource lookup or an unsupported encoding all end here with both
        // buffers left unchanged.
        return false;
    }

    @Override
    public int getId() {
        return 110;
    }

    public String getName() {
        return "Amazon Web Services";
    }
}
