package app.match.service;

public class WordPressMatcher extends BaseMatcher {

    @Override
    public boolean match(String key, String source, int type, StringBuffer value, StringBuffer owner) {
        if (super.matchExact(key, source, getName(), value, owner) == true)
            return true;

        // Allow processing if the key starts with the name

        if (type == 10 && key.toLowerCase().startsWith(getName().toLowerCase()) == true) {
            // Get the key portion of the key string

            String base32Key = key.contains(":") ? key.substring(key.indexOf(":") + 1) : key;

            // Save the key and service details

            value.append(base32Key.trim());
            owner.append(getName());

            return true;
        }
        return false;
    }

    @Override
    public int getId() {
        return 105;
    }

    public String getName() {
        return "WordPress";
    }

}
