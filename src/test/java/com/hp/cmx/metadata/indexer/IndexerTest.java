/*
 * Checks that Indexer publishes submitted metadata to the exchange named by indexer.exchangename
 * only when indexer.enabled was true at the time the instance was built. A queue bound with the
 * "#" key is started first. One indexer is then built while the flag is false and one while it is
 * true, and the queue must hold exactly the second asset, read back from its JSON body. The flag
 * is cleared in a finally block so it does not stay set for later tests.
 */
package com.hp.cmx.metadata.indexer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.hp.cmx.messaging.AppMessagingConfig;
import com.hp.cmx.messaging.Exchange;
import com.hp.cmx.messaging.Message;
import com.hp.cmx.messaging.MessagingFactory;
import com.hp.cmx.messaging.QueueConsumer;
import com.hp.cmx.model.metadata.AssetId;
import com.hp.cmx.model.metadata.AssetMetadata;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.cmx.model.metadata.RevId;
import com.hp.cmx.model.metadata.ScopedAssetId;
import com.hp.sync.configuration.Configuration;
import com.hp.test.TestSettings;

import java.lang.reflect.Constructor;
import java.util.UUID;

import org.junit.Test;

/**
 * The indexer against the broker of .ci/service-rabbitmq.sh.
 */
public class IndexerTest {

    /**
     * The 20 s timeout bounds the two waits below (5 s and 1 s) plus broker setup.
     */
    @Test(timeout = 20000)
    public void enabledIndexerSendsAssetMetadataAsJsonAndDisabledSendsNothing() throws Exception {
        TestSettings.load();
        // The messaging configuration is set before MessagingFactory.get() is first called below.
        MessagingFactory.setConfig(new AppMessagingConfig());
        Exchange exchange = new Exchange(Configuration.getStringProperty("indexer.exchangename"), "direct", true);
        // A random queue name gives each run its own queue.
        QueueConsumer indexQueue = MessagingFactory.get().createQueueConsumer(exchange,
                "test.index." + UUID.randomUUID(), false, false, "#");
        // Started before either submit, so anything published reaches this queue.
        indexQueue.start();

        TestSettings.set("indexer.enabled", "false");
        newIndexer().submit(asset("skipped.txt"));
        AssetMetadata asset = asset("indexed.txt");
        TestSettings.set("indexer.enabled", "true");
        try {
            newIndexer().submit(asset);
        } finally {
            TestSettings.set("indexer.enabled", null);
        }

        // Waits up to 5 s for the enabled indexer's message.
        Message message = indexQueue.nextDelivery(5000);
        AssetMetadata indexed = message.getBodyAs(AssetMetadata.class);
        assertEquals(asset.getScopedAssetId(), indexed.getScopedAssetId());
        assertEquals("indexed.txt", indexed.getName());
        indexQueue.ack(message);
        // A second delivery within 1 s would be skipped.txt, which the disabled indexer must not
        // have sent.
        assertNull(indexQueue.nextDelivery(1000));
        indexQueue.stop();
    }

    /**
     * A fresh instance reads indexer.enabled; onlyInstance() keeps the first one for the JVM.
     */
    private static Indexer newIndexer() throws Exception {
        Constructor<Indexer> constructor = Indexer.class.getDeclaredConstructor();
        // setAccessible lets the constructor be called whatever its visibility.
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private static AssetMetadata asset(String name) {
        AssetMetadata asset = new AssetMetadata();
        // A fresh locality and asset id make the scoped id unique to this run, so the message read
        // can be matched to it.
        asset.setScopedAssetId(ScopedAssetId.fromParts(new Id(7), LocalityId.generate(), AssetId.generate()));
        asset.setRevId(new RevId(3));
        asset.setName(name);
        return asset;
    }
}
