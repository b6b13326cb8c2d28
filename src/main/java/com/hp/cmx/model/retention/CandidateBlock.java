/*
 * Models a block that awaits a deletion check. It is identified by customer id, raw signature and
 * storage device id, and carries a counter, a reference location and a timestamp. The nested
 * Builder, which is also Jackson's deserialization target, is the only public way to create one,
 * and it defaults counter and timestamp to 0. Java serialization is hand-written: writeObject and
 * readObject stream the six fields in the same fixed order, with the ids unwrapped to longs.
 */
package com.hp.cmx.model.retention;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.StorageDeviceId;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
*
* The CandidateBlock represents a block which needs to be examined to 
* determine if it can be deleted.
*/
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = CandidateBlock.Builder.class)
public final class CandidateBlock implements Serializable{
	
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * The customer the block belongs to
	 */
	private Id customerId;
	
	private String rawSignature;
	
	/**
	 * This is the storage device for eventually getting the block unmarked
	 */
	private StorageDeviceId storageDeviceId; 
	
	/**
	 * Reference location of the block; empty by default
	 */
	private String referenceLocation;
	
	/**
	 * represents how many times this has been possibly deleted
	 */
	private Long counter;
	
	private Long timeStamp;
	
	
	/**
	 * No-args constructor for serialization
	 */
	private CandidateBlock(){
		
	}

	/**
	 * Copies the builder's fields by reference and checks nothing, so any field may be null here.
	 */
	private CandidateBlock(Builder builder){
		
		this.customerId = builder.customerId;
		this.rawSignature = builder.rawSignature;
		this.storageDeviceId = builder.storageDeviceId;
		this.counter = builder.counter;
		this.referenceLocation = builder.referenceLocation;
		this.timeStamp = builder.timeStamp;
		
	}
	
	
	/**
	 * Equality uses only customerId, rawSignature and storageDeviceId, so two blocks that differ
	 * only in counter, timestamp or reference location compare equal. hashCode hashes the same
	 * three fields to stay consistent with this.
	 */
	@Override
	public boolean equals(Object other){
		
		if (other == null) {return false;}
		if (other == this) {return true;}
		if (!(other instanceof CandidateBlock)) {return false;}
		CandidateBlock canBlockOther = (CandidateBlock)other;
		
		return new EqualsBuilder()
		.append(this.customerId, canBlockOther.customerId)
		.append(this.rawSignature, canBlockOther.rawSignature)
		.append(this.storageDeviceId, canBlockOther.storageDeviceId)
		.isEquals();
	}
	
	@Override 
	public int hashCode(){
		
		return new HashCodeBuilder()
		.append(customerId)
		.append(rawSignature)
		.append(storageDeviceId)
		.toHashCode();
		
	}
	
	/**
	 * Writes customerId, rawSignature, storageDeviceId, referenceLocation, counter and timeStamp
	 * in that order, and readObject must read the same sequence. The two ids, counter and
	 * timeStamp go through writeLong, so they must be non-null whenever a block is serialized.
	 */
	private void writeObject(ObjectOutputStream out)throws IOException{
		
		out.writeLong(customerId.value());
		out.writeObject(rawSignature);
		out.writeLong(storageDeviceId.value());
		out.writeObject(referenceLocation);
		out.writeLong(counter);
		out.writeLong(timeStamp);
		
	}
	
	/**
	 * Reads in writeObject's order and rebuilds both ids from their long values; counter and
	 * timeStamp always come back non-null.
	 */
	private void readObject(ObjectInputStream in)throws IOException,ClassNotFoundException{
		
		customerId = new Id(in.readLong());
		rawSignature= (String)in.readObject();
		storageDeviceId = new StorageDeviceId(in.readLong());		
		referenceLocation = (String)in.readObject();	
		counter = in.readLong();
		timeStamp = in.readLong();
		
	}
	
	@JsonProperty
	public Id getCustomerId(){
		
		return this.customerId;
	}
	
	@JsonProperty
	public String getRawSignature(){
		
		return this.rawSignature;
	}
	
	@JsonProperty
	public StorageDeviceId getStorageDeviceId(){
		
		return this.storageDeviceId;
	}
	
	@JsonProperty
	public String getReferenceLocation(){
		
		return this.referenceLocation;
	}
	
	@JsonProperty
	public Long getCounter(){
		
		return this.counter;
	}
	
	@JsonProperty
	public Long getTimeStamp(){
		
		return this.timeStamp;
	}
	
	@Override
	public String toString() {

		// storageDeviceId, counter and timeStamp may be null here and are then shown as null.
		return Objects
				.toStringHelper(this)
				.add("customerId", getCustomerId())
				.add("rawSignature", getRawSignature())
				.add("storageDeviceId", getStorageDeviceId() == null ? null : getStorageDeviceId().value())
				.add("counter", getCounter())
				.add("timeStamp", getTimeStamp())
				.add("referenceLocation", getReferenceLocation())
				.toString();
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Builder{
		
		private Id customerId;
		
		private String rawSignature;
		
		private StorageDeviceId storageDeviceId; 
		
		/**
		 * The 0 defaults keep counter and timeStamp non-null, as writeObject requires, unless a
		 * caller sets null explicitly.
		 */
		private Long counter = 0L;
		
		private String referenceLocation = "";
		
		private Long timeStamp=0L;

		
		public Builder(){}
		
		/**
		 * Copies all six fields from an existing block. Changing only counter, timeStamp or
		 * referenceLocation afterwards yields a block that still equals the source.
		 */
		public Builder(CandidateBlock block){
			
			customerId=block.customerId;
			rawSignature=block.rawSignature;
			storageDeviceId=block.storageDeviceId;
			counter=block.counter;
			referenceLocation=block.referenceLocation;
			timeStamp=block.timeStamp;
			
			
		}
		
		@JsonProperty
		public Builder customerId(Id customerId){
			
			this.customerId = customerId;
			
			return this;
		}
		
		
		@JsonProperty
		public Builder rawSignature(String rawSignature){
			
			this.rawSignature = rawSignature;
			
			return this;
		}
		
		@JsonProperty
		public Builder storageDeviceId(StorageDeviceId storageDeviceId){
			
			this.storageDeviceId = storageDeviceId;
			
			return this;
		}
		
		@JsonProperty
		public Builder counter(Long counter){
			
			this.counter = counter;
			
			return this;
		}
		
		@JsonProperty
		public Builder referenceLocation(String referenceLocation ){
			
			this.referenceLocation = referenceLocation;
			
			return this;
		}
		
		@JsonProperty
		public Builder timeStamp(Long timeStamp){
			
			this.timeStamp = timeStamp;
			
			return this;
		}

		
		/**
		 * Nothing is required before build(), so ids that were never set stay null.
		 */
		public CandidateBlock build(){
			
			return new CandidateBlock(this);
		}
		
	}

}
