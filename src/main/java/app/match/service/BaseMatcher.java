package app.match.service;

public class BaseMatcher implements ServiceMatcher {

    @Override
    public boolean match(String key, String serviceName, int type, StringBuffer keyId, StringBuffer serviceId) {
        // Trim the key if we've found the start of a name
        //

        if (key.contains(":"))
            key = key.substring(key.indexOf((int)':') + 1);

        // Set the service name
        //

        String name = serviceName;

        if (serviceName == null || serviceName.isEmpty())
            name = key;

        // Save the key
        //

        keyId.append(key.trim());
        serviceId.append(name.trim());

        return true;
    }

    public boolean matchExact(String key, String serviceKey, String serviceName, StringBuffer keyId, StringBuffer serviceId) {
        if (serviceKey != null && serviceKey.equalsIgnoreCase(serviceName)) {
            // The key is the portion after the name

            String base32Key = key.contains(":") ? key.substring(key.indexOf(":") + 1) : key;

            // Save the key and service details

            keyId.append(base32Key.trim());
            serviceId.append(serviceName);

            return true;
        }
        return false;
    }

    @Override
    public int getKind() {
        return 1;
    }

    @Override
    public int getId() {
        return 100;
    }

    @Override
    public int getMinLength() {
        return 6;
    }

    @Override
    public int getMaxLength() {
        return 30;
    }
}
