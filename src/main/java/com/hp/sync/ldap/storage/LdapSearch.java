/*
 * Finds the distinguished name of the first LDAP entry of a given object class whose attribute
 * equals a value, searching under a container. search opens its own directory context through
 * LdapDirContextBuilder, builds a filter whose value part is escaped by escapeSpecialChars, and
 * closes the result enumeration and then the context before returning. Naming errors are logged
 * and rethrown; no match gives null.
 */
package com.hp.sync.ldap.storage;

import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Search the LDAP server
 */
public class LdapSearch {
    
    /**
     * Logger
     */
    private final ISyncLogger logger = LogManager.getLogger(getClass());


    /**
     * method to search for user based on scheme attribute and value
     * @param container
     * @param attribute
     * @param value as string
     * @param objectClass
     * 
     * @return userdn
     */
    public String search(String container, String attribute, String value, String objectClass) throws NamingException {
        DirContext ctx = null;
        String userdn = null;

        try {
            // Uses the admin DN and credential from configuration; a fresh context is made per
            // call and closed in the outer finally.
            ctx = LdapDirContextBuilder.buildDirContext();

            // Only the searched attribute is requested back; the DN is taken from the result name,
            // not from an attribute.
            String[] attributeFilter = { attribute };

            SearchControls sc = new SearchControls();
            sc.setReturningAttributes(attributeFilter);
            // A mail search covers the whole subtree below the container; any other attribute
            // looks only at its direct children.
            if (attribute.equals("mail")) {
                sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
            } else {
                sc.setSearchScope(SearchControls.ONELEVEL_SCOPE);
            }

            final String SEARCH_FILTER = "(&(objectClass=%s)(%s=%s))";
            // Only the value is escaped; objectClass and attribute go in as given. E.g. class
            // person, attribute uid, value a*b gives (&(objectClass=person)(uid=a\2Ab)).
            final String filter = String.format(SEARCH_FILTER, objectClass, attribute, escapeSpecialChars(value));

            final NamingEnumeration<SearchResult> results = ctx.search(container, filter, sc);
            try {
                // Only the first result is used; further matches are ignored, and which one comes
                // first is up to the server.
                if (results.hasMore()) {
                    userdn = results.nextElement().getNameInNamespace();
                }
            } finally {
                results.close();
            }

        } catch (final NamingException e) {
            logger.error(e, e.getMessage());
            // Rethrown unchanged after logging, so callers still see the original NamingException.
            throw (e);
        } finally {
            if (ctx != null) {
                ctx.close();
            }
        }

        return userdn;
    }

    /**
     * Method to escape special characters in search strings
     *
     * @param original The original string
     * @return a string with special characters escaped
     */
    private String escapeSpecialChars(final String original) {

        final StringBuilder builder = new StringBuilder();

        // Each reserved filter character becomes a backslash plus its two-digit hex code and the
        // rest are copied, so "(x)" becomes "\28x\29".
        for (int i = 0; i < original.length(); i++) {
            final char current = original.charAt(i);
            // Escape LDAP reserved chars
            switch (current) {
                case '*':
                    builder.append("\\2A");
                    break;
                case '(':
                    builder.append("\\28");
                    break;
                case ')':
                    builder.append("\\29");
                    break;
                // The backslash itself must be escaped too, or it would begin an escape sequence
                // in the filter.
                case '\\':
                    builder.append("\\5C");
                    break;
                case '\000':
                    builder.append("\\00");
                    break;
                default:
                    builder.append(current);
                    break;
            }
        }

        return builder.toString();
    }
}
