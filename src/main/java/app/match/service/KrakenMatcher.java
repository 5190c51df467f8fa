package app.match.service;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KrakenMatcher extends BaseMatcher {

    private boolean isKrakenFormat(String data) {
        Pattern pattern = Pattern.compile("(Kraken [\\w]{4} ?[\\S]*)");

        // Check if the data matches the format

        Matcher matcher = pattern.matcher(data);

        return matcher.matches();
    }

    @Override
    public boolean match(String key, String source, int type, StringBuffer value, StringBuffer owner) {
        if (super.matchExact(key, source, getName(), value, owner) == true)
            return true;

        // Match on the Kraken format

        if (type == 15 && source == null) {
            if (isKrakenFormat(key) == true) {
                // The key is the portion after the name

                String base32Key = key.contains(":") ? key.substring(key.indexOf(":") + 1) : key;

                // Save the key and service details

                value.append(base32Key.trim());
                owner.append(getName());

                return true;
            }
        }

        return false;
    }

    @Override
    public int getId() {
        return 118;
    }

    public String getName() {
        return "Kraken";
    }
}
