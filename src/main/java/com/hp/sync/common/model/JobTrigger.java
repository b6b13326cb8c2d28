/*
 * Immutable description of a scheduled job trigger: the trigger's key and group, the job's key,
 * group and class name, an action string, a cron entry and a run date. Instances come only from
 * Builder. Jackson deserializes through the Builder by calling the matching @JsonProperty methods
 * and then build(), ignoring unknown keys. It serializes through the getters, omitting null
 * fields.
 */
package com.hp.sync.common.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Date;

/**
 * The model for a job trigger
 * 
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = JobTrigger.Builder.class)
public final class JobTrigger {
	private final String triggerKey;
	private final String triggerGroup;
	private final String jobKey;
	private final String jobGroup;
	private final String jobClassName;
	private final String action;
	private final String cronEntry;
	/**
	 * The Date is stored by reference from the builder and returned as is, so a caller that
	 * mutates the Date it passed in or got back changes this trigger too.
	 */
	private final Date runDate;

	/**
	 * Takes the builder's values at this moment; later builder calls do not affect the built
	 * trigger, so one builder can yield several triggers.
	 */
	private JobTrigger(final Builder builder) {
		this.triggerKey = builder.triggerKey;
		this.triggerGroup = builder.triggerGroup;
		this.jobKey = builder.jobKey;
		this.jobGroup = builder.jobGroup;
		this.action = builder.action;
		this.cronEntry = builder.cronEntry;
		this.runDate = builder.runDate;
		this.jobClassName = builder.jobClassName;
	}

	public String getTriggerKey() {
		return triggerKey;
	}

	public String getTriggerGroup() {
		return triggerGroup;
	}

	public String getJobKey() {
		return jobKey;
	}

	public String getJobGroup() {
		return jobGroup;
	}

	public String getAction() {
		return action;
	}

	public String getCronEntry() {
		return cronEntry;
	}

	public Date getRunDate() {
		return runDate;
	}

	public String getJobClassName() {
		return jobClassName;
	}

	/**
	 * Setters return the builder so calls can be chained; each call overwrites the previous value
	 * for that field.
	 */
	public static class Builder {
		private String triggerKey;
		private String triggerGroup;
		private String jobKey;
		private String jobGroup;
		private String jobClassName;
		private String action;
		private String cronEntry;
		private Date runDate;

		public Builder() {
		}

		/**
		 * Starts a builder from an existing trigger so one field, such as cronEntry, can be
		 * replaced while the rest carry over.
		 */
		public Builder(final JobTrigger quartzTrigger) {
			this.triggerKey = quartzTrigger.getTriggerKey();
			this.triggerGroup = quartzTrigger.getTriggerGroup();
			this.jobKey = quartzTrigger.getJobKey();
			this.jobGroup = quartzTrigger.getJobGroup();
			this.jobClassName = quartzTrigger.getJobClassName();
			this.action = quartzTrigger.getAction();
			this.cronEntry = quartzTrigger.getCronEntry();
			this.runDate = quartzTrigger.getRunDate();
		}

		@JsonProperty
		public Builder triggerKey(final String triggerKey) {
			this.triggerKey = triggerKey;
			return this;
		}

		@JsonProperty
		public Builder triggerGroup(final String triggerGroup) {
			this.triggerGroup = triggerGroup;
			return this;
		}

		@JsonProperty
		public Builder jobKey(final String jobKey) {
			this.jobKey = jobKey;
			return this;
		}

		@JsonProperty
		public Builder jobGroup(final String jobGroup) {
			this.jobGroup = jobGroup;
			return this;
		}

		@JsonProperty
		public Builder jobClassName(final String jobClassName) {
			this.jobClassName = jobClassName;
			return this;
		}

		@JsonProperty
		public Builder action(final String action) {
			this.action = action;
			return this;
		}

		@JsonProperty
		public Builder cronEntry(final String cronEntry) {
			this.cronEntry = cronEntry;
			return this;
		}

		@JsonProperty
		public Builder runDate(final Date runDate) {
			this.runDate = runDate;
			return this;
		}

		/**
		 * No field is checked, so any combination of values, including all nulls, builds a
		 * trigger.
		 */
		public JobTrigger build() {
			return new JobTrigger(this);
		}
	}
}
