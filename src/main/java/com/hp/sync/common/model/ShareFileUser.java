/*
 * Describes one recipient of a shared file: first and last name, email, download count, recipient
 * id, share status, expiration date and creation time. Fields are final and set once from the
 * Builder, which Jackson also uses for deserialization while skipping unknown properties. Null
 * fields are left out of serialized JSON. createdWhen is excluded from JSON in both directions, so
 * only code that calls the builder directly can set it.
 */
package com.hp.sync.common.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.sharing.ShareRecipientStatus;
import com.hp.sync.util.JsonDateDeserializer;
import com.hp.sync.util.JsonDateSerializer;

import java.util.Date;

/**
 * Model class representing share file users
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = ShareFileUser.Builder.class)
public class ShareFileUser {
	private final String firstName;
	private final String lastName;
	private final String emailId;
	/**
	 * Boxed, so it can be null and is then left out of the JSON.
	 */
	private final Integer numberOfDownloads;
	private final Id recipientId;
	private final ShareRecipientStatus shareStatus;
	private final Date expirationDate;
	private final Date createdWhen;

	public static class Builder {
		private String firstName;
		private String lastName;
		private String emailId;
		private Integer numberOfDownloads;
		private Id recipientId;
		private ShareRecipientStatus shareStatus;
		private Date createdWhen;
		private Date expirationDate;

		public Builder() {
		}

		/**
		 * Copies all eight fields by reference, including both Date objects, so the new builder
		 * starts identical to the given user.
		 */
		public Builder(ShareFileUser shareFileUser) {

			this.firstName = shareFileUser.firstName;
			this.lastName = shareFileUser.lastName;
			this.emailId = shareFileUser.emailId;
			this.numberOfDownloads = shareFileUser.numberOfDownloads;
			this.recipientId = shareFileUser.recipientId;
			this.shareStatus = shareFileUser.shareStatus;
			this.createdWhen = shareFileUser.createdWhen;
			this.expirationDate = shareFileUser.expirationDate;
		}

		@JsonProperty
        public Builder firstName(final String firstName) {
			this.firstName = firstName;
			return this;
		}

		@JsonProperty
        public Builder lastName(final String lastName) {
			this.lastName = lastName;
			return this;
		}

		@JsonProperty
        public Builder emailId(final String emailId) {
			this.emailId = emailId;
			return this;
		}

		@JsonProperty
        public Builder numberOfDownloads(final Integer numberOfDownloads) {
			this.numberOfDownloads = numberOfDownloads;
			return this;
		}

		@JsonProperty
        public Builder recipientId(final Id recipientId) {
			this.recipientId = recipientId;
			return this;
		}

		@JsonProperty
        public Builder shareStatus(final ShareRecipientStatus shareStatus) {
			this.shareStatus = shareStatus;
			return this;
		}

		/**
		 * Ignored by Jackson, so incoming JSON never sets the creation time; only Java callers
		 * can.
		 */
		@JsonIgnore
		public Builder createdWhen(final Date createdWhen) {
			this.createdWhen = createdWhen;
			return this;
		}

		@JsonProperty
		public Builder expirationDate(final Date expirationDate) {
			this.expirationDate = expirationDate;
			return this;
		}

		public ShareFileUser build() {
			return new ShareFileUser(this);
		}

	}

	/**
	 * Public as well as reachable from build(), and it takes the Date objects exactly as the
	 * builder holds them.
	 */
	public ShareFileUser(final Builder builder) {
		this.firstName = builder.firstName;
		this.lastName = builder.lastName;
		this.emailId = builder.emailId;
		this.numberOfDownloads = builder.numberOfDownloads;
		this.recipientId = builder.recipientId;
		this.shareStatus = builder.shareStatus;
		this.createdWhen = builder.createdWhen;
		this.expirationDate = builder.expirationDate;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getEmailId() {
		return emailId;
	}

	public Integer getNumberOfDownloads() {
		return numberOfDownloads;
	}

	public Id getRecipientId() {
		return recipientId;
	}

	public ShareRecipientStatus getShareStatus() {
		return shareStatus;
	}

	/**
	 * Keeps the creation time out of serialized JSON, matching the ignored builder setter; this
	 * getter returns the stored Date itself.
	 */
	@JsonIgnore
	public Date getCreatedWhen() {
		return createdWhen;
	}

	/**
	 * The custom serializer controls how the date is written, and a clone is returned so callers
	 * cannot alter the stored expiration date.
	 */
	@JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using = JsonDateDeserializer.class)
	public Date getExpirationDate() {
		if (expirationDate == null) {
			return null;
		} else {
			return (Date) expirationDate.clone();
		}
	}
}
