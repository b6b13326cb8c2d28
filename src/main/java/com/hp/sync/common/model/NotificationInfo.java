/*
 * Immutable value describing one outgoing notification: addressing, subject, message and body,
 * plus optional fields that fill in templates, such as links, user names, device names and a
 * report name. Instances come only from Builder, either through chained setters ending in build()
 * or through Jackson, which reads JSON into the builder's @JsonProperty methods and then calls
 * build(). Builder(NotificationInfo) copies an existing instance so a few fields can be changed.
 * Dates are copied on the way in and on the way out.
 */
package com.hp.sync.common.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.hp.sync.util.JsonDateDeserializer;
import com.hp.sync.util.JsonDateSerializer;

import java.util.Date;
import java.util.Map;

import javax.validation.constraints.Size;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * Null fields are left out of written JSON, and unknown JSON properties are skipped instead of
 * failing the read.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = NotificationInfo.Builder.class)
public final class NotificationInfo {
	@NotEmpty
	@Size( min = 1, max = 50 )
	private final String to;
	@NotEmpty
	@Size( min = 1, max = 50 )
	private final String from;
	@NotEmpty
	@Size( min = 0, max = 255 )
	private final String subject;
	@Size( min = 0, max = 255 )
	private final String message;
	@NotEmpty
	private final String body;
	/**
	 * Written and read with the project's JsonDateSerializer and JsonDateDeserializer instead of
	 * Jackson's default date handling.
	 */
	@JsonInclude( JsonInclude.Include.NON_NULL )
	@JsonSerialize( using = JsonDateSerializer.class )
	@JsonDeserialize( using = JsonDateDeserializer.class )
	private final Date sendDate;
	@Size( min = 0, max = 50 )
	private final String fileName;
	@NotEmpty
	@Size( min = 0, max = 30 )
	private final String firstName;
	@NotEmpty
	@Size( min = 0, max = 30 )
	private final String lastName;
	@Size( min = 0, max = 30 )
	private final String userName;
	@Size( min = 0, max = 150 )
	private final String fileDownloadLink;
	@Size( min = 0, max = 60 )
	private final String shareSourceName;
	@Size( min = 0, max = 150 )
	private final String promotionLink;
	@Size( min = 0, max = 150 )
	private final String landingPageLink;
	@Size( min = 0, max = 150 )
	private final String passwordLink;
	@Size( min = 0, max = 150 )
	private final String customLoginLink;
	private final Integer numberOfDays;
	private final Date tokenExpiryDate;
	private final String reportName;
	@Size( min = 0, max = 50 )
	private final String fileNameAttached; // for fileshare
	private final String suspensionReason;
	/**
	 * Holds the same map that was given to the builder; neither the builder nor the getter copies
	 * it, so later changes to that map show through here.
	 */
	private final Map<String, String> links; // for links in the body
	@Size( min = 0, max = 50 )
	private final String fromDevice; // for migration device to device
	@Size( min = 0, max = 50 )
	private final String toDevice; // for migration device to device

	private NotificationInfo(Builder builder) {
		to = builder.to;
		from = builder.from;
		subject = builder.subject;
		body = builder.body;
		sendDate = builder.sendDate;
		fileName = builder.fileName;
		firstName = builder.firstName;
		lastName = builder.lastName;
		userName = builder.userName;
		fileDownloadLink = builder.fileDownloadLink;
		shareSourceName = builder.shareSourceName;
		promotionLink = builder.promotionLink;
		landingPageLink = builder.landingPageLink;
		passwordLink = builder.passwordLink;
		customLoginLink = builder.customLoginLink;
		numberOfDays = builder.numberOfDays;
		tokenExpiryDate = builder.tokenExpiryDate;
		message = builder.message;
		fileNameAttached = builder.fileNameAttached;
		reportName = builder.reportName;
		suspensionReason = builder.suspensionReason;
		links = builder.links;
		fromDevice = builder.fromDevice;
		toDevice = builder.toDevice;
	}

	public String getTo() {
		return to;
	}

	public String getFrom() {
		return from;
	}

	public String getSubject() {
		return subject;
	}

	public String getMessage() {
		return message;
	}

	public String getBody() {
		return body;
	}

	/**
	 * Returns a fresh copy so a caller changing the returned Date cannot change this instance;
	 * null stays null.
	 */
	public Date getSendDate() {
		if (sendDate == null) {
			return null;
		}
		return new Date(sendDate.getTime());
	}

	public String getFileName() {
		return fileName;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getUserName() {
		return userName;
	}

	public String getFileDownloadLink() {
		return fileDownloadLink;
	}

	public String getShareSourceName() {
		return shareSourceName;
	}

	public String getPromotionLink() {
		return promotionLink;
	}

	public String getLandingPageLink() {
		return landingPageLink;
	}

	public String getPasswordLink() {
		return passwordLink;
	}

	public String getCustomLoginLink() {
		return customLoginLink;
	}

	public Integer getNumberOfDays() {
		return numberOfDays;
	}

	/**
	 * Copied the same way as getSendDate.
	 */
	public Date getTokenExpiryDate() {
		if (tokenExpiryDate == null) {
			return null;
		}
		return new Date(tokenExpiryDate.getTime());
	}

	public String getReportName() {
		return reportName;
	}

	public String getFileNameAttached() {
		return fileNameAttached;
	}

	public String getSuspensionReason() {
		return suspensionReason;
	}

	public Map<String, String> getLinks() {
		return links;
	}

	public String getFromDevice() {
		return fromDevice;
	}

	public String getToDevice() {
		return toDevice;
	}

	@Override
	public String toString() {
		// To and From are always printed, and Subject and Filename only when neither null nor
		// empty; for example to "a", from "b", subject "" and fileName "f.txt" give
		// NotificationInfo{To=a, From=b, Filename=f.txt}, and body, names and links never appear.
		Objects.ToStringHelper helper = Objects.toStringHelper(this).add("To", to).add("From", from);
		if (!Strings.isNullOrEmpty(subject)) {
			helper.add("Subject", subject);
		}
		if (!Strings.isNullOrEmpty(fileName)) {
			helper.add("Filename", fileName);
		}
		return helper.toString();
	}

	/**
	 * Mutable and unsynchronized; every field starts null, and any field left unset stays null in
	 * the built object.
	 */
	public static class Builder {
		private String to;
		private String from;
		private String subject;
		private String body;
		private Date sendDate;
		private String fileName;
		private String firstName;
		private String lastName;
		private String userName;
		private String fileDownloadLink;
		private String shareSourceName;
		private String promotionLink;
		private String landingPageLink;
		private String passwordLink;
		private String customLoginLink;
		private Integer numberOfDays;
		private Date tokenExpiryDate;
		private String message;
		private String fileNameAttached;
		private String reportName;
		private String suspensionReason;
		private Map<String, String> links;
		private String fromDevice;
		private String toDevice;

		public Builder() {
		}

		/**
		 * Dates arrive as copies through the getters, while links refers to the same map as the
		 * source notification.
		 */
		public Builder(NotificationInfo email) {
			to = email.getTo();
			from = email.getFrom();
			subject = email.getSubject();
			body = email.getBody();
			sendDate = email.getSendDate();
			fileName = email.getFileName();
			firstName = email.getFirstName();
			userName = email.getUserName();
			lastName = email.getLastName();
			fileDownloadLink = email.getFileDownloadLink();
			shareSourceName = email.getShareSourceName();
			promotionLink = email.getPromotionLink();
			landingPageLink = email.getLandingPageLink();
			passwordLink = email.getPasswordLink();
			customLoginLink = email.getCustomLoginLink();
			numberOfDays = email.getNumberOfDays();
			tokenExpiryDate = email.getTokenExpiryDate();
			message = email.getMessage();
			fileNameAttached = email.fileNameAttached;
			reportName = email.getReportName();
			suspensionReason = email.getSuspensionReason();
			links = email.getLinks();
			fromDevice = email.getFromDevice();
			toDevice = email.getToDevice();
		}

		/**
		 * Like from, subject and body, this setter stores null as given, so passing null clears a
		 * value copied from another notification.
		 */
		@JsonProperty
		public Builder to(String to) {
			this.to = to;
			return this;
		}


		@JsonProperty
		public Builder from(String from) {
			this.from = from;
			return this;
		}


		@JsonProperty
		public Builder subject(String subject) {
			this.subject = subject;
			return this;
		}


		@JsonProperty
		public Builder body(String body) {
			this.body = body;
			return this;
		}


		/**
		 * A null date is ignored and keeps any earlier value; otherwise a copy is stored, so the
		 * caller's Date can change later without affecting the builder.
		 */
		@JsonProperty
		public Builder sendDate(Date sendDate) {
			if (sendDate != null) {
				this.sendDate = new Date(sendDate.getTime());
			}
			return this;
		}


		/**
		 * This setter and the other null-checked ones ignore null, so a copied value cannot be
		 * cleared by passing null; an empty string is stored.
		 */
		@JsonProperty
		public Builder fileName(String fileName) {
			if (fileName != null) {
				this.fileName = fileName;
			}
			return this;
		}


		@JsonProperty
		public Builder firstName(String firstName) {
			if (firstName != null) {
				this.firstName = firstName;
			}
			return this;
		}


		@JsonProperty
		public Builder lastName(String lastName) {
			if (lastName != null) {
				this.lastName = lastName;
			}
			return this;
		}


		@JsonProperty
		public Builder userName(String userName) {
			if (userName != null) {
				this.userName = userName;
			}
			return this;
		}


		@JsonProperty
		public Builder fileDownloadLink(String fileDownloadLink) {
			if (fileDownloadLink != null) {
				this.fileDownloadLink = fileDownloadLink;
			}
			return this;
		}


		@JsonProperty
		public Builder shareSourceName(String shareSourceName) {
			if (shareSourceName != null) {
				this.shareSourceName = shareSourceName;
			}
			return this;
		}


		@JsonProperty
		public Builder promotionLink(String promotionLink) {
			if (promotionLink != null) {
				this.promotionLink = promotionLink;
			}
			return this;
		}
		
		public Builder landingPageLink(String landingPageLink){
			this.landingPageLink = landingPageLink;
			return this;
		}
		
		public Builder passwordLink(String passwordLink){
			this.passwordLink = passwordLink;
			return this;
		}
		
		public Builder customLoginLink(String customLoginLink){
			this.customLoginLink = customLoginLink;
			return this;
		}
		
		public Builder numberOfDays(Integer numberOfDays){
			this.numberOfDays = numberOfDays;
			return this;
		}
		
		/**
		 * The argument must be non-null because it is cloned directly; the clone keeps the builder
		 * from sharing the caller's Date.
		 */
		public Builder tokenExpiryDate(Date tokenExpiryDate){
			this.tokenExpiryDate = (Date)tokenExpiryDate.clone();
			return this;
		}
		
		@JsonProperty
		public Builder message(String message) {
			if (message != null) {
				this.message = message;
			}
			return this;
		}
		
		@JsonProperty
		public Builder fileNameAttached(String fileNameAttached) {
			if (fileNameAttached != null) {
				this.fileNameAttached = fileNameAttached;
			}
			return this;
		}

		@JsonProperty
		public Builder reportName(String reportName) {
			if (reportName != null) {
				this.reportName = reportName;
			}
			return this;
		}

		@JsonProperty
		public Builder suspensionReason(String suspensionReason) {
			if (suspensionReason != null) {
				this.suspensionReason = suspensionReason;
			}
			return this;
		}

		/**
		 * The map must be non-null because isEmpty is called on it; an empty map keeps any earlier
		 * value, and a non-empty one is stored by reference.
		 */
		public Builder links(Map<String, String> links) {
			if (!links.isEmpty()) {
				this.links = links;
			}
			return this;
		}

		@JsonProperty
		public Builder fromDevice(String fromDevice) {
			if (fromDevice != null) {
				this.fromDevice = fromDevice;
			}
			return this;
		}

		@JsonProperty
		public Builder toDevice(String toDevice) {
			if (toDevice != null) {
				this.toDevice = toDevice;
			}
			return this;
		}

		/**
		 * Creates an instance from the current values without validation; the builder stays usable
		 * for further builds.
		 */
		public NotificationInfo build() {
			return new NotificationInfo(this);
		}
	}
}
