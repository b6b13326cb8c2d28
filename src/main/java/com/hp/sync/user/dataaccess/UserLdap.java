package com.hp.sync.user.dataaccess;

import com.hp.cmx.model.metadata.IdGenerator;
import com.hp.cmx.model.metadata.User;
import com.hp.sync.exceptions.BadRequestException;
import com.hp.sync.exceptions.CoreConflictException;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.ldap.storage.LdapDirContextBuilder;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;

import java.util.ArrayList;

import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.AttributeModificationException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InvalidAttributeValueException;
import javax.naming.directory.InvalidAttributesException;
import javax.naming.directory.ModificationItem;

/**
 * User repository using LDAP as the back end.
 */
public class UserLdap {
    
    /** Dn for the users container, formatted with the customer dn. */ 
    private static String usersContainer = "ou=Users,%s";

	/** The logger used by this class. */
	private final ISyncLogger logger = LogManager.getLogger(getClass());

	/**
	 * Returns the raw pattern, not a dn; callers must format it with the customer dn, e.g. "o=c1"
	 * gives "ou=Users,o=c1".
	 */
	public static String getUsersContainer() { return usersContainer; }
					
	/** Creates a new user in LDAP.
	 * Attribute names must be all lower case for LDAP.
	 * @param user to create
	 * @param customerDn is the dn string the users container is placed under
	 * @return distinguishedname of the user created
	 * @throws NamingException on create failure 
	 */
	public String create(User user, String customerDn) throws NamingException {        
        DirContext userSubCtx = null;
        String userdn = null;
        DirContext ctx = null;
        // Declared outside the try so the conflict handler can report the dn; it is still null if
        // the failure happened before the name was built.
        String contextName = null;
        // The true flag makes attribute ids case-insensitive. Declared outside the try so the
        // invalid-attributes handler can include them in its message.
        Attributes attrs = new BasicAttributes(true);
        try {
            ctx = LdapDirContextBuilder.buildDirContext();
            
            // Create LDAP objectClass
            Attribute objclass = new BasicAttribute("objectclass");
            objclass.add("top");
            objclass.add("person");
            objclass.add("inetorgperson");
            
            // Create user's first name LDAP attribute
            Attribute firstname = new BasicAttribute("cn");
            firstname.add(user.getFirstName());
            
            // Create user's last name LDAP attribute
            Attribute surname = new BasicAttribute("sn");
            surname.add(user.getLastName());
            
            // Create user's login name LDAP attribute
            Attribute email = new BasicAttribute("mail");
            email.add(user.getLoginName());
            
            // Create user's uid LDAP attribute; the same generated id
            // is used as the user's directory name
            String uniqueId = IdGenerator.newId().toString();
            Attribute uid = new BasicAttribute("uid");
            uid.add(uniqueId);
                        
            // Merge all LDAP attributes into one
            attrs.put(objclass);
            attrs.put(firstname);
            attrs.put(surname);
            attrs.put(email);
            attrs.put(uid);   // Where attr uid must match uid in the Dn
            
            // Create LDAP sub context
            contextName = String.format("uid="+ uniqueId + ","+ usersContainer, customerDn);
            userSubCtx = ctx.createSubcontext(contextName, attrs);
            // getNameInNamespace gives the full dn rather than the name relative to ctx.
            userdn = userSubCtx.getNameInNamespace();
        }
        catch (NameAlreadyBoundException e) {
            // User already exists
            throw new CoreConflictException(CoreMessageCode.LdapUserAlreadyExists, new String[] { contextName });
        }
        catch (InvalidAttributesException e) {
            throw new CoreConflictException(CoreMessageCode.LdapInvalidAttributesSupplied, new String[] { attrs.toString() });
        }
        catch(NamingException e) {
            // Other naming failures pass through unchanged. The subclass handlers above must stay
            // ahead of this one, since Java rejects a subclass catch placed after its superclass.
            throw e;
        }
		finally {
			// closeContext ignores null, so an early failure is fine, and a close error is only
			// logged, so it never replaces the exception being thrown.
			closeContext(ctx);
            closeContext(userSubCtx);
		}
        
        return userdn;
	}

	/** Updates a user's First/Last/Login name in LDAP. 
	 * @param user to be modified
     * @param ldapUid is the directory location of the user to update
	 * @throws NamingException if the update fails for any reason */
	public void update(User user, String ldapUid) throws NamingException {

		DirContext ctx = null;

		try {
			ctx = LdapDirContextBuilder.buildDirContext();

			// Create an array in order to "add" additional attributes to the update list
			ArrayList<ModificationItem> mods = new ArrayList<ModificationItem>();
			ModificationItem[] modsArray  = new ModificationItem[1];

			// A null field is left as it is in the directory; only non-null values are replaced.
			if ( user.getFirstName() != null) {
			    mods.add(new ModificationItem (
			         DirContext.REPLACE_ATTRIBUTE,
			         new BasicAttribute("cn", user.getFirstName() )));
			}
			if ( user.getLastName() != null) {
			       mods.add(new ModificationItem (
			            DirContext.REPLACE_ATTRIBUTE,
			            new BasicAttribute("sn", user.getLastName() )));
			}
            if ( user.getLoginName() != null) {
               mods.add(new ModificationItem (
                     DirContext.REPLACE_ATTRIBUTE,
                     new BasicAttribute("mail", user.getLoginName() )));
            }

			// All replacements go in one call; under the DirContext contract they are applied in
			// list order and atomically.
			if (!mods.isEmpty()) {
				ctx.modifyAttributes(ldapUid, mods.toArray(modsArray));
			}
		}
        catch (AttributeModificationException e) {
			// Carries the server's explanation and the target dn.
			throw new CoreConflictException(CoreMessageCode.LdapAttrUpdateFailed, new String[]{e.getExplanation()}, e, ldapUid);
		}
		catch ( NamingException e) {
			throw e;
		}
		finally {
			closeContext(ctx);
		}
	}

	/** Delete the user with the given directory name
     * @param userDn dir location of the user to delete
     * @throws NamingException if the delete fails 
     */
	public void delete(String userDn) throws NamingException {

		DirContext ctx = null;

		try {
			ctx = LdapDirContextBuilder.buildDirContext();
			ctx.destroySubcontext(userDn);
		}
        catch (NameNotFoundException e) {
            // A user that is already gone is only logged, so deleting twice does not fail.
            logger.error(e, e.getMessage());
            // Treat as soft error and continue processing
        }
        catch (NamingException e) {
            throw e;
        }
		finally {
			closeContext(ctx);
		}
	}

	/**
     * Set password for LDAP User.
     * @param password to set
     * @param ldapUid is the dir location of the user
     * @throws NamingException if the update fails for any reason 
     */
	public void setPassword(String password, String ldapUid) throws NamingException {

		DirContext ctx = null;
		
        try {
            // With a null password no context is opened, nothing changes and the call returns
            // normally.
            if ( password != null) {
                ctx = LdapDirContextBuilder.buildDirContext();
                
                Attributes attrs = new BasicAttributes(true); 
                
                // Create LDAP userpassword attribute
                // LDAP userpassword must be all lower case
                Attribute pwd = new BasicAttribute("userpassword");
                pwd.add(password);
                
                // Set Password Attributes
                attrs.put(pwd);

                // REPLACE_ATTRIBUTE overwrites any existing userpassword values.
                ctx.modifyAttributes(ldapUid, DirContext.REPLACE_ATTRIBUTE, attrs);
            }
        }
        catch (AttributeModificationException e) {
            throw new CoreConflictException(CoreMessageCode.UnableSetLdapPassword, new String[]{e.getExplanation()}, e, ldapUid);
        }
        catch (InvalidAttributeValueException e) {
            // Matches the server's message text. History and unchanged-value rejections both map
            // to CheckPasswordArgumentError; any other invalid value maps to
            // LdapInvalidPasswordSupplied.
            if (e.getMessage().contains("Password is in history of old passwords")) {
                throw new BadRequestException(CoreMessageCode.CheckPasswordArgumentError, new String[]{e.getExplanation()}); 
            } else if (e.getMessage().contains("Password is not being changed from existing value")) {
                throw new BadRequestException(CoreMessageCode.CheckPasswordArgumentError, new String[]{e.getExplanation()}); 
            } else {
                throw new BadRequestException(CoreMessageCode.LdapInvalidPasswordSupplied, new String[]{e.getExplanation()}); 
            }
        }
        catch (NamingException e) {
            throw e;
        }
        finally {
            closeContext(ctx);
        }
	}

	/** Detects if a password has been set
     * @param ldapUid is the dir name for the user 
     * @return true if password is set for the user, false otherwise
     */
	public boolean isPasswordSet(String ldapUid) {

		DirContext ctx = null;
		boolean isSet = false;

		try {
			ctx = LdapDirContextBuilder.buildDirContext();	
			Attributes attrs = ctx.getAttributes(ldapUid);
            // Only the presence of the attribute is checked; its value is never read.
            Attribute attr = attrs.get("userpassword");
			isSet = ( attr != null);
		}
		catch ( NamingException e) {
			// Treated as no password set
		}
		finally {
			closeContext(ctx);
		}
		return isSet;
	}

	/**
	 * Null is allowed. Close failures are logged, not thrown, so they cannot hide an exception
	 * already leaving the caller's try block.
	 */
	private void closeContext(DirContext context) {
		if (context != null) {
			try {
				context.close();
			}
			catch (NamingException e2) {
				logger.error(e2, e2.getMessage());
			}
		}
	}

}
