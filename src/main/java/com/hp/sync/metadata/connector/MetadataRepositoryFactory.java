package com.hp.sync.metadata.connector;

import com.hp.sync.configuration.Configuration;
import com.hp.sync.metadata.connector.hbase.MetadataRepositoryInHBase;

/**
 * Factory to create metadata implementation objects.
 */
public final class MetadataRepositoryFactory {
	
	/**
	 * Metadata storage technology type.
	 */
	public enum MetadataStorageType {
		/** metadata stored in DB, not implemented yet */
		DB,
		/** metadata stored in memory, not implemented yet */
		MEM,
		/** metadata stored in HBase */
		HBASE
	};

	/**
	 * The class is a static factory only and is never instantiated.
	 */
	private MetadataRepositoryFactory() {
		super();
	}

	// returns a MetadataRepositoryInHBase instance for every type
	public static MetadataRepository getMetadataRepository(MetadataStorageType type)
	{
		// A null type throws NullPointerException from the switch.
		switch (type) {
			case HBASE:
			default:
				return new MetadataRepositoryInHBase();
		}
	}
	
	public static MetadataRepository get() {
		// The default "hbase" is upper-cased along with any configured value, so letter case does
		// not matter. Any other value, including "db" or "mem", throws IllegalArgumentException.
		// Each call returns a new instance.
		String typeString = Configuration.getStringProperty("metadata.repository.type", "hbase").toUpperCase();

		switch (typeString) {
			case "HBASE":
				return new MetadataRepositoryInHBase();
			default:
				throw new IllegalArgumentException();
		}
	}
}
