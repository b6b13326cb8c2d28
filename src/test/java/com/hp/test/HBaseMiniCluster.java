package com.hp.test;

import com.hp.sync.common.hbase.HBaseConnectionFactory;
import com.hp.sync.common.hbase.HBaseSchema;

import java.io.File;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HBaseTestingUtility;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The one in-process HBase of a test JVM (ZooKeeper, master, one region server, a file: root
 * folder under the build folder), shared by every HBase test. A caller that needs more server
 * settings (e.g. Phoenix) adds them to configuration() before the first start(). start() points
 * the settings hbase.url and hbase.rootdir at it through TestSettings and creates the tables with
 * HBaseSchema.
 */
public final class HBaseMiniCluster {
    private static HBaseTestingUtility utility;
    private static boolean started;

    private HBaseMiniCluster() {
    }

    /**
     * The server configuration, to add settings to before start().
     */
    public static synchronized Configuration configuration() throws Exception {
        if (utility == null) {
            File buildFolder = new File(HBaseMiniCluster.class.getProtectionDomain().getCodeSource().getLocation()
                    .toURI()).getParentFile();
            System.setProperty("test.build.data.basedirectory", new File(buildFolder, "hbase").getPath());
            utility = new HBaseTestingUtility();
            Logger.getLogger("org.apache.hadoop").setLevel(Level.WARN);
            Logger.getLogger("org.apache.zookeeper").setLevel(Level.WARN);
            // no web UIs
            utility.getConfiguration().setInt("hbase.master.info.port", -1);
            utility.getConfiguration().setInt("hbase.regionserver.info.port", -1);
        }
        return utility.getConfiguration();
    }

    /**
     * Starts the cluster once per JVM; later calls return the running one.
     */
    public static synchronized HBaseTestingUtility start() throws Exception {
        configuration();
        if (!started) {
            utility.startMiniZKCluster();
            utility.startMiniHBaseCluster(1, 1);
            started = true;
            TestSettings.set("hbase.url", "127.0.0.1:" + utility.getZkCluster().getClientPort());
            TestSettings.set("hbase.rootdir", utility.getConfiguration().get("hbase.rootdir"));
            HBaseSchema.createTables(HBaseConnectionFactory.getConnection());
        }
        return utility;
    }
}
