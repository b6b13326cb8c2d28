/*
 * Represents an enforcement record for one locality: its state, algorithm, lease expiry, last
 * visit time, bookmark, owner and realm. The nested Builder is the only way to create one, and it
 * starts with state NEW and algorithm NONE. Both dates are copied when set on the builder and
 * cloned on every read, so callers of the getters never receive the stored Date objects. Identity
 * rests on localityId alone.
 */
package com.hp.cmx.model.retention;

import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;

import java.util.Date;

/**
 * POJO representing an enforcement record
 * 
 */
public final class Enforcement
	{
	private LocalityId localityId;
	private EnforcementState state;
	private EnforcementAlgorithm algorithm;
	private Date leaseExpires;
	private Date lastVisitedTime;
	private String bookmark;
	private Id ownerId;
	private Id realmId;

	private Enforcement(Builder builder)
		{
		this.localityId = builder.localityId;
		this.state = builder.state;
		this.leaseExpires = builder.leaseExpires;
		this.lastVisitedTime = builder.lastVisitedTime;
		this.bookmark = builder.bookmark;
		this.ownerId = builder.ownerId;
		this.realmId = builder.realmId;
		this.algorithm = builder.algorithm;
		}

	public LocalityId getLocalityId()
		{
		return localityId;
		}

	public EnforcementState getState()
		{
		return state;
		}

	public Date getLeaseExpires()
		{
		// Returns a clone, or null when unset, so changing the returned Date does not alter this
		// record.
		return leaseExpires == null ? null : (Date) leaseExpires.clone();
		}

	public Date getLastVisitedTime()
		{
		return lastVisitedTime == null ? null : (Date) lastVisitedTime.clone();
		}

	public String getBookmark()
		{
		return bookmark;
		}

	public Id getOwnerId()
		{
		return ownerId;
		}

	public Id getRealmId()
		{
		return realmId;
		}

	public EnforcementAlgorithm getAlgorithm()
		{
		return algorithm;
		}

	@Override
	public String toString()
		{
		return Objects.toStringHelper(this)
			.add("localityId", localityId)
			.add("ownerId", ownerId)
			.add("realmId", realmId)
			.add("state", state)
			.add("leaseExpires", leaseExpires)
			.add("lastVisitedTime", lastVisitedTime)
			.add("bookmark", bookmark)
			.add("algorithm", algorithm)
			.toString();
		}

	/**
	 * Hash and equality use only localityId, so records for the same locality with different
	 * states or owners compare equal.
	 */
	@Override
	public int hashCode()
		{
		return Objects.hashCode(this.localityId);
		}

	@Override
	public boolean equals(Object other)
		{
		if (other == null)
			{
			return false;
			}

		if (this.getClass() != other.getClass())
			{
			return false;
			}

		final Enforcement otherEnforcement = (Enforcement) other;
		return Objects.equal(this.localityId, otherEnforcement.localityId);
		}

	public static class Builder
		{
		private LocalityId localityId;
		/**
		 * These defaults hold only while the matching setter is never called; passing null to
		 * state() or algorithm() does replace them.
		 */
		private EnforcementState state = EnforcementState.NEW;
		private Date leaseExpires;
		private Date lastVisitedTime;
		private String bookmark;
		private Id ownerId;
		private Id realmId;
		private EnforcementAlgorithm algorithm = EnforcementAlgorithm.NONE;

		public Builder localityId(LocalityId localityId)
			{
			this.localityId = localityId;
			return this;
			}

		public Builder state(EnforcementState state)
			{
			this.state = state;
			return this;
			}

		public Builder leaseExpires(Date leaseExpires)
			{
			// A null date is ignored, so an earlier value survives. A non-null date is copied, so
			// the caller's later changes to it do not reach the record.
			if (leaseExpires != null)
				{
				this.leaseExpires = new Date(leaseExpires.getTime());
				}
			// else keep original

			return this;
			}

		public Builder lastVisitedTime(Date lastVisitedTime)
			{
			if (lastVisitedTime != null)
				{
				this.lastVisitedTime = new Date(lastVisitedTime.getTime());
				}
			// else keep original

			return this;
			}

		public Builder bookmark(String bookmark)
			{
			this.bookmark = bookmark;
			return this;
			}

		public Builder ownerId(Id ownerId)
			{
			this.ownerId = ownerId;
			return this;
			}

		public Builder realmId(Id realmId)
			{
			this.realmId = realmId;
			return this;
			}

		public Builder algorithm(EnforcementAlgorithm enforcementAlgorithm)
			{
			this.algorithm = enforcementAlgorithm;
			return this;
			}

		public Enforcement build()
			{
			return new Enforcement(this);
			}
		}
	}
