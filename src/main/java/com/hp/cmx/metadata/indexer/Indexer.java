/*
 * Publishes asset metadata as JSON messages to a configured message queue for indexing, through
 * one lazily created instance. The first call to onlyInstance() runs the constructor, which reads
 * indexer.enabled and, only when it is true, installs the messaging config and builds the queue
 * from the required exchange and queue names. submit() does nothing while the indexer is disabled
 * and otherwise sends one message per asset, waiting up to five seconds.
 */
package com.hp.cmx.metadata.indexer;

import com.google.common.base.Preconditions;
import com.hp.cmx.messaging.AppMessagingConfig;
import com.hp.cmx.messaging.Exchange;
import com.hp.cmx.messaging.JSONMessageReader;
import com.hp.cmx.messaging.JSONMessageWriter;
import com.hp.cmx.messaging.Message;
import com.hp.cmx.messaging.MessageQueue;
import com.hp.cmx.messaging.MessageReader;
import com.hp.cmx.messaging.MessageWriter;
import com.hp.cmx.messaging.MessagingConfig;
import com.hp.cmx.messaging.MessagingFactory;
import com.hp.cmx.model.metadata.AssetMetadata;
import com.hp.sync.configuration.Configuration;
import com.hp.sync.exceptions.CoreException;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public final class Indexer
{
    private static final ISyncLogger        LOGGER  = LogManager.getLogger( Indexer.class );
    private static final MessageReader      READER  = new JSONMessageReader();
    /**
     * One reader and writer pair is reused for every message that submit builds.
     */
    private static final MessageWriter      WRITER  = new JSONMessageWriter();

    private MessageQueue                    messageQueue;
    private String                          queueName;
    /**
     * Fixed at construction. When false, messageQueue and queueName stay null, and submit returns
     * before touching them.
     */
    private boolean                         enabled;
    
    private Indexer()
    {
        enabled = Configuration.getBooleanProperty("indexer.enabled", false);
        
        if ( enabled ) {
            MessagingConfig config = new AppMessagingConfig();
            // The config is installed through a static setter before the MessageQueue below is
            // constructed.
            MessagingFactory.setConfig( config );

            String exchangeName = getRequiredConfigProperty( "indexer.exchangename" );
            Exchange exchange = new Exchange( exchangeName, "direct", true );
            
            queueName = getRequiredConfigProperty( "indexer.queuename" );
            LOGGER.info( "Using {0} on {1}", queueName, config.getBrokers() );
            messageQueue = new MessageQueue( exchange, queueName, "#", true, false);
        }
    }

    private String getRequiredConfigProperty( String name )
    {
        String value = Configuration.getStringProperty( name );
        // isEmpty treats both null and "" as missing. Because this runs inside the constructor,
        // the IllegalStateException surfaces from LazyHolder's class initialisation: the first
        // onlyInstance() call gets an ExceptionInInitializerError, and later calls get
        // NoClassDefFoundError.
        if( StringUtils.isEmpty( value ) ) {
            throw new IllegalStateException( name + " property not defined." );
        }
        return value;
    }

    /**
     * Class initialisation runs once under the JVM's own locking, so concurrent first calls to
     * onlyInstance() still build a single Indexer.
     */
    private static class LazyHolder
    {
        private static final Indexer    INSTANCE    = new Indexer();
    }

    public static Indexer onlyInstance()
    {
        return LazyHolder.INSTANCE;
    }

    public void submit( AssetMetadata assetMetadata )
    {
        // The null check comes before the enabled check, so a null argument throws even when
        // indexing is disabled.
        Preconditions.checkNotNull( assetMetadata, "assetMetadata cannot be null." );

        if ( !enabled ) {
            return;
        }
        
        try {
            Message message = new Message.Builder().reader( READER ).writer( WRITER ).body( assetMetadata ).routingKey( "#" ).build();
            // A false return from send is only logged as a warning; the caller gets no exception
            // and no result.
            if( !messageQueue.send( message, 5, TimeUnit.SECONDS ) ) {
                LOGGER.warn( "Could not send {0}", assetMetadata );
            }
        } catch ( Exception e ) {
            // Any exception from building or sending becomes a CoreException whose arguments are
            // the customer id, asset id, revision id and the original message.
            throw new CoreException( CoreMessageCode.CouldNotSubmitIndexerJob, new String [] { assetMetadata.getScopedAssetId().getCustomerId().toString(), assetMetadata.getScopedAssetId().getAssetId().toString(), assetMetadata.getRevId().toString(), e.getMessage() } );
        }
    }
}
