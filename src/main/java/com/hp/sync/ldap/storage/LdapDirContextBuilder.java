package com.hp.sync.ldap.storage;

import com.hp.sync.configuration.Configuration;
import com.hp.sync.crypto.CryptoMEK;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * A factory class to build a DirContext
 */
public final class LdapDirContextBuilder {

    /**
     * Keys into advanced configuration, not the values themselves.
     */
    private final static String LDAP_URI  = "openldap.ldapUri";
    private final static String ADMIN_DN = "openldap.admindn";
    private final static String ADMIN_CRED = "openldap.admincred"; 

    private LdapDirContextBuilder() {}

    /**
     * Build a JNDI DirContext - the admin profile username (ie the DN) and credentials (ie the encrypted password)
     * are taken from advanced configuration.
     * Caller must ensure the directory context is closed, using {@code DirContext.close()}
     * An example of a typical implementation:
     * <pre> {@code
     *  ldapDirContext = LdapDirContextBuilder.buildDirContext();
     *  ...
     *  finally {
     *      ldapDirContext.close();
     *  }
     * }</pre>
     */
    public static DirContext buildDirContext() throws NamingException {
        // The configured credential is stored encrypted and is decrypted only in
        // buildDirectoryContext.
        return buildDirectoryContext(Configuration.getStringProperty(ADMIN_CRED), 
                                     Configuration.getStringProperty(ADMIN_DN));
    }
    
    /**
     * Credential comes first and adminDN second, and the credential must be the encrypted form,
     * since it is always decrypted before use.
     */
    public static DirContext buildDirContext(String credential, String adminDN) throws NamingException {
        return buildDirectoryContext(credential, adminDN);
    }
    

    private static DirContext buildDirectoryContext(String ldapCredential, String adminDN) throws NamingException {
        final Hashtable<String, String> env = new Hashtable<String, String>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        String ldapUri = Configuration.getStringProperty(LDAP_URI);
        env.put(Context.PROVIDER_URL, ldapUri);
        // Enables JNDI LDAP connection pooling. A closed context hands its connection back for
        // reuse by contexts built with the same environment.
        env.put("com.sun.jndi.ldap.connect.pool", "true");
        env.put(Context.SECURITY_PRINCIPAL, adminDN);
        env.put(Context.SECURITY_CREDENTIALS, CryptoMEK.decrypt(ldapCredential));

        // Binds with the admin principal here, so bad credentials or an unreachable URI fail now
        // as a NamingException.
        return new InitialDirContext(env);
    }
}
