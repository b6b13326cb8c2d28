/*
 * Turns a notification request into an HTML email and sends it over SMTP. sendNotification
 * validates the addresses and collects the request's attributes into a sorted replacement map. It
 * then has the EmailTemplateEngine render the template named after the notification type and
 * passes the result to send. send builds the MIME message, with an optional file attachment, and
 * hands it to Transport. On some delivery failures it stores the replacement map as JSON through
 * NotificationStorage, with a retry time computed in insertFailedNotification.
 */
package com.hp.sync.notification;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;
import com.hp.sync.common.model.Email;
import com.hp.sync.common.model.NotificationInfo;
import com.hp.sync.common.model.NotificationType;
import com.hp.sync.common.model.SendStatus;
import com.hp.sync.configuration.Configuration;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;
import com.hp.sync.notification.storage.NotificationStorage;
import com.hp.sync.notification.templateengine.EmailTemplateEngine;

import java.io.File;
import java.io.StringWriter;
import java.io.Writer;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class EmailEmitter {

	private static final String EMAILPATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
			+ "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	private static final String SMTPHOST = "email.smtpserver";
	private static final String RETRYINTERVAL = "email.retryinterval";
	/**
	 * Used when email.retryinterval is not configured; it is added to the current time to schedule
	 * a retry.
	 */
	private static final int DEFAULT_RETRY_INTERVAL_IN_MINUTES = 5;
	/**
	 * JavaMail reads these timeouts in milliseconds, so both defaults are ten seconds.
	 */
	private static final int DEFAULT_SMTP_TIMEOUT = 10000;
	private static final int DEFAULT_SMTP_CONNECTION_TIMEOUT = 10000;
	private static final String TOKEN_EXPIRY_INTERVAL = "password.reset.token.expiry.interval";
	private static final String SMTP_TIMEOUT = "mail.smtp.timeout";
    private static final String SMTP_CONNECTION_TIMEOUT = "mail.smtp.connectiontimeout";
	private final ISyncLogger logger = LogManager.getLogger(getClass());
	private final EmailTemplateEngine emailTemplateEngine;
	private final NotificationStorage notificationStorage;
	
	
  public EmailEmitter(EmailTemplateEngine templateEngine, NotificationStorage notificationStorage) {
  	this.emailTemplateEngine = templateEngine;
  	this.notificationStorage = notificationStorage;
  }

	public SendStatus sendNotification(NotificationType notificationType, NotificationInfo attrs) {
		// Both addresses must be present, but only To is checked against EMAILPATTERN; a badly
		// formed To gives InvalidEmailAddress rather than Failed.
		if (Strings.isNullOrEmpty(attrs.getTo()) || Strings.isNullOrEmpty(attrs.getFrom())) {
			logger.error("To/From email cannot be null or empty");
			return SendStatus.Failed;
		} else if (!attrs.getTo().matches(EMAILPATTERN)) {
			logger.error("Email Not valid: {0}", attrs.getTo());
			return SendStatus.InvalidEmailAddress;
		}
            
		// The TreeMap keeps keys sorted, which also fixes the key order of the JSON stored for a
		// failed send.
		final SortedMap<String, Object> replacements = new TreeMap<String, Object>();
		replacements.put("From", attrs.getFrom());
		replacements.put("To", attrs.getTo());
		// From, To and WebAppUrl are put in unconditionally, unlike the optional attributes below.
		replacements.put("WebAppUrl", createWebAppUrl());
		
		// Optional attributes are only added when set, so that the
		// template engine does not process them
		if(attrs.getSubject() != null)
		  replacements.put("Subject", attrs.getSubject());
		
		if(attrs.getFirstName() != null)
      replacements.put("FirstName", attrs.getFirstName());

		if(attrs.getLastName() != null)
      replacements.put("LastName", attrs.getLastName());
		
		if(attrs.getUserName() != null)
      replacements.put("UserName", attrs.getUserName());
		
		if(attrs.getFileName() != null)
      replacements.put("FileName", attrs.getFileName());
		
		if(attrs.getFileDownloadLink() != null)
      replacements.put("FileDownloadLink", attrs.getFileDownloadLink());
		
		if(attrs.getBody() != null)
      replacements.put("Body", attrs.getBody());
		
		if(attrs.getLinks() != null)
      replacements.put("Links", attrs.getLinks());
		
		
		if(attrs.getShareSourceName() != null)
		  replacements.put("ShareSourceName", attrs.getShareSourceName());
		if(attrs.getPromotionLink() != null)
      replacements.put("PromotionLink", attrs.getPromotionLink());
		if(attrs.getLandingPageLink() != null)
      replacements.put("LandingPageLink", attrs.getLandingPageLink());
    if(attrs.getPasswordLink() != null)
      replacements.put("PasswordLink", attrs.getPasswordLink());
    if(attrs.getNumberOfDays() != null)
      replacements.put("NumberOfDays", attrs.getNumberOfDays().toString());
		
    if(attrs.getCustomLoginLink() != null)
      replacements.put("CustomLoginUrl", attrs.getCustomLoginLink().toString());
    
    // Reset password notifications get the token expiry interval
    if((notificationType == NotificationType.resetpassword) ||
        (notificationType == NotificationType.sp_resetpassword))     
      replacements.put("NumberOfHours", Configuration.getStringProperty(TOKEN_EXPIRY_INTERVAL));
    
    if(attrs.getMessage() != null)
      replacements.put("Message", attrs.getMessage());
    
    // This key is lower case, unlike the others, and send looks it up under exactly this spelling
    // to decide whether to attach a file.
    if(attrs.getFileNameAttached() != null)
    	replacements.put("fileNameAttached", attrs.getFileNameAttached());
    
    if(attrs.getReportName() != null)
      replacements.put("ReportName", attrs.getReportName());
    
    if(attrs.getSuspensionReason() != null)
      replacements.put("SuspensionReason", attrs.getSuspensionReason());
    
    if(attrs.getFromDevice() != null)
      replacements.put("FromDevice", attrs.getFromDevice());
    
    if(attrs.getToDevice() != null)
    	replacements.put("ToDevice", attrs.getToDevice());
    
    
		final Email email;
		try {
			// The notification type's toString selects the template; any exception from the engine
			// ends the call with Failed, and nothing is stored for retry.
			email = emailTemplateEngine.execute(notificationType.toString(), replacements);
		} catch (Exception e) {
			logger.error(e, "Could not create email from template for email address {0} with notification type {1}", attrs.getTo(), notificationType);
			return SendStatus.Failed;
		}
		// The same replacement map goes to send, which reads ShareSourceName, fileNameAttached and
		// FileName from it and serializes it for a retry record.
		return send(notificationType, email, replacements);
	}

	// send email
	public SendStatus send(final NotificationType notificationType, final Email email, final SortedMap<String, Object> replacements) {
		// Get system properties
		Properties properties = System.getProperties();
		// Setup mail server
		properties.setProperty("mail.smtp.host", Configuration.getStringProperty(SMTPHOST));
		//set smtp connection and connection timeout,
		//if property is not setup then set default timeout.
		if(Configuration.getStringProperty(SMTP_CONNECTION_TIMEOUT) != null){
		  // The configured values are parsed with Integer.parseInt before the try block, so a
		  // non-numeric setting throws NumberFormatException out of send instead of returning
		  // Failed. The values are written into the JVM-wide system properties object.
		  properties.put(SMTP_CONNECTION_TIMEOUT, Integer.parseInt(Configuration.getStringProperty(SMTP_CONNECTION_TIMEOUT)));
		} else {
		  properties.put(SMTP_CONNECTION_TIMEOUT, DEFAULT_SMTP_CONNECTION_TIMEOUT);
		}

		if(Configuration.getStringProperty(SMTP_TIMEOUT) != null) {
		  properties.put(SMTP_TIMEOUT, Integer.parseInt(Configuration.getStringProperty(SMTP_TIMEOUT)));
		} else {
		  properties.put(SMTP_TIMEOUT, DEFAULT_SMTP_TIMEOUT);
		}

		// Get the default Session object.
		Session session = Session.getDefaultInstance(properties);
		// Any exception inside this block other than a MessagingException ends with Failed and no
		// retry record. One example is the UnsupportedEncodingException the two-argument
		// InternetAddress constructor can throw.
		try {
			// Create a default MimeMessage object.
			MimeMessage message = new MimeMessage(session);

			// Create a multipart message
			Multipart multipart = new MimeMultipart();         

			// Create the message body part
			BodyPart messageBodyPart = new MimeBodyPart();         

			// Set From: header field of the header.
			if(replacements.get("ShareSourceName") != null) {
			  // Uses the share source name as the personal name of the From address, quoted as needed.
			  message.setFrom(new InternetAddress(email.getFrom(), replacements.get("ShareSourceName").toString()));
			} else {
			  message.setFrom(new InternetAddress(email.getFrom()));
			}

			// Message recipient
			message.addRecipient(Message.RecipientType.TO, new InternetAddress(email.getTo()));
			// Email subject
			message.setSubject(email.getSubject());                

			// When a file path is given, the message becomes multipart: the HTML body comes first,
			// then the file at that path as an attachment named by the FileName replacement.
			if(replacements.get("fileNameAttached") != null) {
				File file = new File((String)replacements.get("fileNameAttached"));
				// Message body
				messageBodyPart.setContent(email.getBody(), "text/html");

				// Set text message part        
				multipart.addBodyPart(messageBodyPart);

				// Second part is attachment
				messageBodyPart = new MimeBodyPart();
				DataSource source = new FileDataSource((String)replacements.get("fileNameAttached"));
				messageBodyPart.setDataHandler(new DataHandler(source));
				messageBodyPart.setFileName((String)replacements.get("FileName"));
				multipart.addBodyPart(messageBodyPart);

				// Send the complete message parts
				message.setContent(multipart);

			} else {
				// Without an attachment, the rendered body is the whole message, sent as
				// text/html.
				message.setContent(email.getBody(), "text/html");
			}

			// Send message
			Transport.send(message);
			return SendStatus.Sent;

		} catch (MessagingException mex) {
			// Walks the MessagingException chain through getNextException, stopping at the first
			// SendFailedException that reports addresses.
			Exception ex = mex;
			do {
				// Address arrays are checked in this order. Any invalid address returns
				// InvalidEmailAddress without a retry record. Next, valid but unsent addresses
				// store a retry record and return ValidUnsentEmailAddress. Last, valid sent
				// addresses count as Sent. Only the first address of each array is logged.
				if (ex instanceof SendFailedException) {
					SendFailedException sfex = (SendFailedException)ex;
					Address[] invalid = sfex.getInvalidAddresses(); 
					if (invalid != null) { 
						logger.error("Invalid Address "+ invalid[0]);
						return SendStatus.InvalidEmailAddress;
					}          
					Address[] validUnsent = sfex.getValidUnsentAddresses();
					if (validUnsent != null) { 
						logger.error("ValidUnsent Address" + validUnsent[0]);
						insertFailedNotification(notificationType.name(), replacements, SendStatus.Failed.name(), "localhost");
						return SendStatus.ValidUnsentEmailAddress;
					}
					Address[] validSent = sfex.getValidSentAddresses();
					if (validSent != null) { 
						logger.error("ValidSent Address" + validSent[0]);
						return SendStatus.Sent;
					}
				}

				// A SendFailedException whose three arrays are all null also lands here, since it
				// is a MessagingException. Each link logs the top-level message and stores its own
				// retry record, so a chain of two nested MessagingExceptions stores two records
				// before returning Failed.
				if (ex instanceof MessagingException) {
					logger.error("Following messaging exception is thrown " + mex.getMessage());
					insertFailedNotification(notificationType.name(), replacements, SendStatus.Failed.name(), "localhost");
					ex = ((MessagingException)ex).getNextException();
				} else {
					logger.error("Following exception is thrown " + ex.getMessage());
					ex=null;
				}
			} while (ex != null);
			return SendStatus.Failed;
		} catch(Exception e) {
			logger.error("Following exception is thrown " + e.getMessage());
			return SendStatus.Failed;
		}
	}
	
	/**
	 * Serializes the map to a JSON object with Jackson, keys in the map's sorted order; any
	 * failure is logged and returns null, and that null is what insertFailedNotification then
	 * stores.
	 */
	public String createJsonString(SortedMap<String, Object> jsonMap) {
		JsonGenerator jsonGenerator;
		String jsonString=null;
		try {
			Writer writer = new StringWriter();
			jsonGenerator = new JsonFactory().createJsonGenerator(writer);
			ObjectMapper mapper = new ObjectMapper();
			mapper.writeValue(jsonGenerator, jsonMap);
			jsonGenerator.close();
			jsonString = writer.toString();
		} catch (Exception e) {
			logger.error("Error converting map to json string" + e.getMessage());
		}

		return jsonString;
	}

	/**
	 * The retry time is now plus the configured interval in minutes, or plus 5 when
	 * email.retryinterval is unset. For example, a failure at 10:00 with no setting is stored for
	 * 10:05.
	 */
	private void insertFailedNotification(String notificationType, SortedMap<String, Object> replacements, String status, String hostName) {
		Calendar cal = Calendar.getInstance();
		// We add intervalInMinutes with current time to get the time at which this
		// notification should be retried
		if (Configuration.getStringProperty(RETRYINTERVAL) != null) {
		  cal.add(Calendar.MINUTE, Integer.parseInt(Configuration.getStringProperty(RETRYINTERVAL)));  
		} else {
		  cal.add(Calendar.MINUTE, DEFAULT_RETRY_INTERVAL_IN_MINUTES);
		}
		
		String notificationInfo = createJsonString(replacements);
		Timestamp timeStamp = new Timestamp(cal.getTime().getTime());

		// The status and host name come from the caller, and send always passes Failed and
		// localhost.
		notificationStorage.insertFailedNotification(notificationType, notificationInfo, status, hostName, timeStamp);
	}

	private String createWebAppUrl() {
		return Configuration.getStringProperty("api.serverWebUrl");
	}	
}
