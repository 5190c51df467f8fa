package app.match.service;

import app.config.ParamKeys;
import app.resources.ResourceStringException;
import app.resources.ResourceStrings;

public class DreamHostMatcher extends BaseMatcher {

    @Override
    public boolean match(String key, String source, int type, StringBuffer value, StringBuffer owner) {
        if (super.matchExact(key, source, getName(), value, owner) == true)
            return true;

        // Match with the domain

        if (type == 10) {
            try {
                if (source == null) {
                    String domain = ResourceStrings.getString(ParamKeys.s_panel_dreamhost);

                    // Check if the key matches the format

                    if (key.contains("@" + domain) == true) {
                        // The key is the portion after the name

                        String base32Key = key.contains(":") ? key.substring(key.indexOf(":") + 1) : key;

                        // Save the key and service details

                        value.append(base32Key.trim());
                        owner.append(getName());

                        return true;
                    }
                }
                else {
                    // Remove any spaces from the service name

                    String name = getName().replaceAll("\\s+", "");

                    // Check if the service source contains the name

                    if (source.contains(name) == true) {
                        // The key is the portion after the name

                        String base32Key = key.contains(":") ? key.substring(key.indexOf(":") + 1) : key;

                        // Save the key and service details

                        value.append(base32Key.trim());
                        owner.append(getName());

                        return true;
                    }
                }
            }
            catch (ResourceStringException e) {
            }
        }

        return false;
    }

    @Override
    public int getId() {
        return 106;
    }

    public String getName() {
        return "Dream Host";
    }
}
