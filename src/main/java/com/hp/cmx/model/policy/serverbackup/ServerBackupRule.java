/*
 * Defines an immutable server-backup policy rule that is created only through its nested Builder,
 * which Jackson also uses to deserialize JSON. Callers or Jackson fill the Builder's fields, and
 * build() passes the Builder to the private constructor. That constructor hands the shared rule
 * fields to PolicyRule, with the policy type fixed to SERVERBACKUP. The copy constructor
 * Builder(ServerBackupRule) reads a rule's getters back into a new Builder, so a changed copy can
 * be built from an existing rule.
 */
package com.hp.cmx.model.policy.serverbackup;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.RevId;
import com.hp.cmx.model.policy.PolicyId;
import com.hp.cmx.model.policy.PolicyType;
import com.hp.cmx.model.policy.backup.BackupAction;
import com.hp.cmx.model.policy.backup.PlatformType;
import com.hp.cmx.model.policy.filegroups.FileGroup;
import com.hp.cmx.model.policy.rules.PolicyRule;
import com.hp.cmx.model.policy.rules.PolicyRuleLockStatus;

import java.util.ArrayList;
import java.util.List;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = ServerBackupRule.Builder.class)
public final class ServerBackupRule extends PolicyRule
{

	private final String fileName;
	private final String folderPath;
	private final List<String> fileExtensionList;
	private final BackupAction backupAction;
	private final PlatformType platformType;
	private final String customFileGroupName;

	private ServerBackupRule(Builder builder)
	{
		// The policy type is hard-coded rather than taken from the Builder, so every instance
		// reports SERVERBACKUP.
		super(builder.ruleId, builder.policyId, builder.policyRevId, PolicyType.SERVERBACKUP, builder.ruleName, builder.sequenceNumber, builder.lockStatus);
		// The Builder's setter has already copied this list, so the caller's original list is not
		// held here.
		this.fileExtensionList = builder.fileExtensionList;
		this.backupAction = builder.backupAction;
		this.fileName = builder.fileName;
		this.folderPath = builder.folderPath;
		this.platformType = builder.platformType;
		this.customFileGroupName = builder.customFileGroupName;
	}

	@Size(min=0, max=255)
	@JsonProperty
	public String getFileName()
	{
		return this.fileName;
	}

	@Size(min=0, max=2048)
	@JsonProperty
	public String getFolderPath()
	{
		return this.folderPath;
	}

	@JsonProperty
	public BackupAction getBackupAction()
	{
		return this.backupAction;
	}

	/**
	 * The JSON name "platform" matches the Builder setter's name, so a serialized rule
	 * deserializes back into the same field.
	 */
	@JsonProperty("platform")
	public PlatformType getPlatformType()
	{
		return this.platformType;
	}



	@JsonProperty("fileExtList")
	public List<String> getFileExtensionList()
	{
		// A null list stays null, so the NON_NULL inclusion drops fileExtList from the JSON. Any
		// other list is returned as a fresh copy, so callers cannot change the rule's list.
		if (this.fileExtensionList == null)
		{
			return null;
		}
		return new ArrayList<String>(this.fileExtensionList);
	}

	@Size(min = 0, max = 50)
	@JsonProperty
	public String getCustomFileGroupName()
	{
		return this.customFileGroupName;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Builder
	{
		private Id ruleId;
		private PolicyId policyId;
		private RevId policyRevId;
		private String ruleName;
		/**
		 * This is a boxed Integer, so a missing seqNum in the JSON stays null even though the
		 * setter takes an int.
		 */
		private Integer sequenceNumber;
		/**
		 * These UNKNOWN defaults stay in place when the JSON or the caller never sets the field.
		 */
		private PolicyRuleLockStatus lockStatus = PolicyRuleLockStatus.UNKNOWN;
		private BackupAction backupAction = BackupAction.UNKNOWN;
		private PlatformType platformType = PlatformType.UNKNOWN;
		private List<FileGroup> fileGroupList = null;
		private List<String> fileExtensionList = null;
		private String fileName;
		private String folderPath;
		private String customFileGroupName;

		public Builder()
		{
			// no-op
		}

		public Builder(ServerBackupRule rule)
		{
			this.ruleId = rule.getRuleId();
			this.policyId = rule.getPolicyId();
			this.policyRevId = rule.getPolicyRevId();
			this.ruleName = rule.getRuleName();
			this.sequenceNumber = rule.getSequenceNumber();
			this.lockStatus = rule.getLockStatus();
			this.backupAction = rule.getBackupAction();
			this.platformType = rule.getPlatformType();
			this.fileExtensionList = rule.getFileExtensionList();
			this.fileName = rule.getFileName();
			this.folderPath = rule.getFolderPath();
			this.customFileGroupName = rule.getCustomFileGroupName();
		}

		@JsonProperty
		public Builder ruleId(Id ruleId)
		{
			this.ruleId = ruleId;
			return this;
		}

		@NotNull
		@JsonProperty
		public Builder policyId(PolicyId policyId)
		{
			this.policyId = policyId;
			return this;
		}

		@NotNull
		@JsonProperty
		public Builder policyRevId(RevId policyRevId)
		{
			this.policyRevId = policyRevId;
			return this;
		}

		@JsonProperty
		public Builder ruleName(String ruleName)
		{
			this.ruleName = ruleName;
			return this;
		}

		@JsonProperty("seqNum")
		public Builder sequenceNumber(int sequenceNumber)
		{
			this.sequenceNumber = sequenceNumber;
			return this;
		}

		/**
		 * JSON can set lock status only through this boolean, because lockStatus() is ignored by
		 * Jackson. Whichever of locked() or lockStatus() is called last wins.
		 */
		@JsonProperty
		public Builder locked(boolean locked)
		{
			this.lockStatus = locked ? PolicyRuleLockStatus.LOCKED : PolicyRuleLockStatus.UNLOCKED;
			return this;
		}
		@JsonIgnore
		public Builder lockStatus(PolicyRuleLockStatus lockStatus)
		{
			this.lockStatus = lockStatus;
			return this;
		}
		@JsonProperty("fileExtList")
		public Builder fileExtensionList(List<String> fileExtensionList)
		{
			// A null argument is ignored and does not clear an earlier value. For example,
			// fileExtensionList(["pdf"]) followed by fileExtensionList(null) still leaves ["pdf"].
			if (fileExtensionList != null)
			{
				this.fileExtensionList = new ArrayList<String>(fileExtensionList);
			}
			return this;
		}

		@JsonProperty
		public Builder fileName(String fileName)
		{
			this.fileName = fileName;
			return this;
		}

		@JsonProperty
		public Builder folderPath(String folderPath)
		{
			this.folderPath = folderPath;
			return this;
		}

		@JsonProperty
		public Builder backupAction(BackupAction backupAction)
		{
			this.backupAction = backupAction;
			return this;
		}

		@JsonProperty("platform")
		public Builder platformType(PlatformType platformType)
		{
			this.platformType = platformType;
			return this;
		}

		@JsonProperty
		public Builder customFileGroupName(String customFileGroupName)
		{
			this.customFileGroupName = customFileGroupName;
			return this;
		}

		public ServerBackupRule build()
		{
			return new ServerBackupRule(this);
		}
	}
}
