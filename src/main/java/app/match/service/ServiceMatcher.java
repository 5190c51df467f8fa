/*
 * Contract every matcher implements: identifiers, length bounds, and a match that fills two output
 * buffers.
 */
package app.match.service;

public interface ServiceMatcher {

    int getKind();
    int getId();

    int getMinLength();
    int getMaxLength();

    boolean match(String key, String serviceName, int type, StringBuffer keyId, StringBuffer serviceId);
}
