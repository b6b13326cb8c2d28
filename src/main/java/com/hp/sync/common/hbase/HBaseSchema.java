/*
 * Creates each table named in the tables resource that the HBase lacks, with its column families.
 * main runs this against the connection from HBaseConnectionFactory and logs the names of the
 * tables it created. Tables that already exist are skipped and left unchanged, so a rerun only
 * adds new ones.
 */
package com.hp.sync.common.hbase;

import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.hadoop.hbase.HColumnDescriptor;
import org.apache.hadoop.hbase.HTableDescriptor;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Admin;
import org.apache.hadoop.hbase.client.HConnection;

/**
 * Creates the tables of hbase/tables.txt (class path) that the HBase does not have yet. Run once
 * against a new HBase, with the settings file that names it:
 * java -Dconfig.file=settings.properties -cp ... com.hp.sync.common.hbase.HBaseSchema
 */
public final class HBaseSchema {
	private static final ISyncLogger LOGGER = LogManager.getLogger(HBaseSchema.class);

	private static final String TABLES = "/hbase/tables.txt";

	private HBaseSchema() {
	}

	public static void main(String[] args) throws IOException {
		LOGGER.info("Created tables {0}", createTables(HBaseConnectionFactory.getConnection()));
	}

	/**
	 * @return the names of the tables created
	 */
	public static List<String> createTables(HConnection connection) throws IOException {
		List<String> created = new ArrayList<>();
		// The resources close in reverse order, Admin first; if the resource is missing, the
		// stream is null and the reader constructor throws NullPointerException.
		try (InputStream in = HBaseSchema.class.getResourceAsStream(TABLES);
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
				Admin admin = connection.getAdmin()) {
			String line;
			while ((line = reader.readLine()) != null) {
				// name family family:versions ...
				String[] words = line.replaceAll("#.*", "").trim().split("\\s+");
				// Existing or blank entries are left out of the returned list.
				if (words[0].isEmpty() || admin.tableExists(TableName.valueOf(words[0]))) {
					continue;
				}
				HTableDescriptor table = new HTableDescriptor(TableName.valueOf(words[0]));
				for (int i = 1; i < words.length; i++) {
					String[] family = words[i].split(":");
					HColumnDescriptor column = new HColumnDescriptor(family[0]);
					if (family.length > 1) {
						// A version that is not a number throws and stops the run; tables already
						// created stay.
						column.setMaxVersions(Integer.parseInt(family[1]));
					}
					table.addFamily(column);
				}
				admin.createTable(table);
				created.add(words[0]);
			}
		}
		return created;
	}
}
