/*
 * Turns a named FreeMarker template stored in the database into an Email. The raw text comes from
 * NotificationStorage, is rendered against the caller's replacements map, and the rendered output
 * is cut into subject and body by the literal <Subject> and <Body> tag pairs. Recipient and sender
 * come straight from the replacements entries To and From. Subject and body pass through the
 * instance field email, which parseTemplate writes and the Email builder then reads, so that
 * object is shared by every call on the same engine.
 */
package com.hp.sync.notification.templateengine;

import com.google.common.base.Preconditions;
import com.hp.sync.common.api.exceptions.NotFoundException;
import com.hp.sync.common.model.Email;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.exceptions.EmailTemplateParseException;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;
import com.hp.sync.notification.storage.NotificationStorage;
import com.hp.sync.util.SyncPreconditions;

import freemarker.cache.StringTemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.StringWriter;
import java.util.SortedMap;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

public class EmailTemplateEngine  {
    private final ISyncLogger logger = LogManager.getLogger(getClass());
    /**
     * Holds subject and body between parseTemplate and the Email build; it is reused across calls
     * rather than created per call.
     */
    private final EmailTemplate email = new EmailTemplate();
    private final NotificationStorage storage = new NotificationStorage();

    public Email execute(final String templateName,
                                final SortedMap<String, Object> replacements)  {
        SyncPreconditions.checkNotNullOrEmpty(templateName, "templateName is null");
        Preconditions.checkNotNull(replacements, "replacements are null");

        String emailTemplateFromDB = storage.retrieveNotificationTemplate(templateName);
        // A null from storage means no template with this name, reported as NotFoundException with
        // the name in its message arguments.
        if ( emailTemplateFromDB == null ) {
             logger.error("Email template not found in DB.");
             throw new NotFoundException(CoreMessageCode.EmailTemplateNotFound, new String[]{String.format("Template %s", templateName)});
        }

        Template template = null;
        StringWriter out = null;
        // A new Configuration is created per call and its loader holds only this one template,
        // registered under templateName so getTemplate can find it.
        Configuration cfg = new Configuration();
        try {
            StringTemplateLoader stl = new StringTemplateLoader();
            stl.putTemplate(templateName, emailTemplateFromDB);
            cfg.setTemplateLoader(stl);
            template = cfg.getTemplate(templateName );
            out  = new StringWriter();
            // Rendering replaces placeholders in the stored text with values from replacements,
            // for example ${name} with the value under key name.
            template.process(replacements, out);
            if ( out != null ) {
                parseTemplate(out.toString());
            }
        } catch (TemplateException e) {
            logger.error(e, e.getMessage());
            throw new EmailTemplateParseException(CoreMessageCode.UnableParseTemplateFile, new String[]{String.format("Template %s", templateName)});
        } catch (IOException e) {
               logger.error(e, e.getMessage());
            throw new EmailTemplateParseException(CoreMessageCode.UnableParseTemplateFile, new String[]{String.format("Template %s", templateName)});
         } finally {
            IOUtils.closeQuietly(out);
        }
        // To and From are cast to String, so a non-String value under either key throws
        // ClassCastException, while a missing key yields null.
        return new Email.Builder().to((String) replacements.get("To"))
                                  .from((String)replacements.get("From"))
                                  .subject(email.getSubject()).body(email.getBody()).build();
    }

    private void parseTemplate(final String template) {
         // substringBetween returns null when a tag pair is absent, so output without <Subject>
         // gives a null subject rather than an error; <Subject>Hi</Subject><Body>Text</Body> gives
         // subject Hi and body Text.
         email.setSubject(StringUtils.substringBetween(template, "<Subject>", "</Subject>"));
         email.setBody(StringUtils.substringBetween(template, "<Body>", "</Body>"));
    }
}
