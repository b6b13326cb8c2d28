/*
 * Turns each logging call of the JCache module into a JBoss Logging entry and builds the module's
 * exceptions, keeping every message pattern in a private constant. A log method reads its pattern
 * through a protected $str() accessor, then passes this class's name, a level, an optional
 * throwable, the pattern and the arguments to the wrapped logger's logf, so the backend can report
 * the real caller rather than a frame in here. A factory method formats its pattern at once with
 * String.format, builds the exception, strips the topmost stack frame and returns the exception
 * without throwing it. The only state is the delegate logger handed to the constructor, so the
 * methods can be called in any order and from any thread that the delegate allows.
 */
package org.infinispan.jcache.logging;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import javax.cache.configuration.Configuration;
import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanRegistrationException;
import javax.management.ObjectName;
import javax.naming.NamingException;
import javax.transaction.Synchronization;
import javax.transaction.TransactionManager;
import javax.transaction.xa.XAException;
import javax.xml.namespace.QName;

import org.infinispan.commands.ReplicableCommand;
import org.infinispan.commands.tx.PrepareCommand;
import org.infinispan.commons.CacheConfigurationException;
import org.infinispan.commons.CacheException;
import org.infinispan.commons.CacheListenerException;
import org.infinispan.commons.marshall.AdvancedExternalizer;
import org.infinispan.commons.util.TypedProperties;
import org.infinispan.lifecycle.ComponentStatus;
import org.infinispan.persistence.spi.PersistenceException;
import org.infinispan.persistence.support.SingletonCacheWriter;
import org.infinispan.remoting.RemoteException;
import org.infinispan.remoting.transport.Address;
import org.infinispan.remoting.transport.jgroups.SuspectException;
import org.infinispan.transaction.LocalTransaction;
import org.infinispan.transaction.xa.GlobalTransaction;
import org.infinispan.transaction.xa.recovery.RecoveryAwareRemoteTransaction;
import org.infinispan.transaction.xa.recovery.RecoveryAwareTransaction;
import org.infinispan.util.concurrent.TimeoutException;
import org.jboss.logging.BasicLogger;
import org.jboss.logging.DelegatingBasicLogger;
import org.jboss.logging.Logger;
import org.jgroups.View;

/**
 * Logger for the JCache module, delegating to a JBoss Logging logger. The message of each entry is returned by its
 * overridable <code>$str()</code> method. Exceptions built by the factory methods have the factory method's own
 * frame removed from their stack traces.
 */
public class Log_$logger extends DelegatingBasicLogger implements Log, org.infinispan.util.logging.Log, BasicLogger, Serializable {

   /**
    * Pins the serial version because the class is Serializable; without it the runtime would
    * compute one that shifts whenever members are added or removed.
    */
   private static final long serialVersionUID = 1L;

   /**
    * Passed as the first argument of every logf call, so the logging backend can skip this class's
    * frames when it works out which class and method made the call.
    */
   private static final String FQCN = Log_$logger.class.getName();
   /**
    * Every method writes through the inherited log field that this constructor fills, so the
    * logger passed in decides the category, the enabled levels and where entries end up.
    */
   public Log_$logger(Logger log) {
      super(log);
   }

   private static final String wrongTypeForJGroupsChannelLookup = "ISPN000083: Class [%s] cannot be cast to JGroupsChannelLookup! Not using a channel lookup.";

   /**
    * Logs at ERROR with e attached so its trace follows the message; the class name fills the
    * bracketed slot, so "MyLookup" gives "Class [MyLookup] cannot be cast to JGroupsChannelLookup!
    * Not using a channel lookup."
    */
   @Override
   public final void wrongTypeForJGroupsChannelLookup(String channelLookupClassName, Exception e) {
      log.logf(FQCN, Logger.Level.ERROR, e, wrongTypeForJGroupsChannelLookup$str(), channelLookupClassName);
   }

   /**
    * Every pattern is read through an accessor like this one, never straight from the field, so a
    * subclass can override it to supply other text while the level and argument order stay fixed
    * by the final log method.
    */
   protected String wrongTypeForJGroupsChannelLookup$str() {
      return wrongTypeForJGroupsChannelLookup;
   }

   private static final String couldNotInitializeModule = "ISPN000119: Module %s loaded, but could not be initialized";

   /**
    * Logs at WARN with e attached; moduleName is typed Object and %s renders it through toString,
    * so a null name prints as "null".
    */
   @Override
   public final void couldNotInitializeModule(Object moduleName, Exception e) {
      log.logf(FQCN, Logger.Level.WARN, e, couldNotInitializeModule$str(), moduleName);
   }

   protected String couldNotInitializeModule$str() {
      return couldNotInitializeModule;
   }

   private static final String passivatingAllEntries = "ISPN000029: Passivating all entries to disk";

   /**
    * Logs a fixed INFO line with no throwable and no arguments; logf still runs the pattern
    * through formatting, which would matter only if the text held a percent sign.
    */
   @Override
   public final void passivatingAllEntries() {
      log.logf(FQCN, Logger.Level.INFO, null, passivatingAllEntries$str());
   }

   protected String passivatingAllEntries$str() {
      return passivatingAllEntries;
   }

   private static final String expectedJustOneResponse = "ISPN000021: Expected just one response; got %s";

   /**
    * Logs at WARN without a throwable; the whole map is printed through its toString, so two
    * replies show up as "got {A=x, B=y}" and reveal how many came back.
    */
   @Override
   public final void expectedJustOneResponse(Map responses) {
      log.logf(FQCN, Logger.Level.WARN, null, expectedJustOneResponse$str(), responses);
   }

   protected String expectedJustOneResponse$str() {
      return expectedJustOneResponse;
   }

   private static final String stoppingRpcDispatcher = "ISPN000082: Stopping the RpcDispatcher";

   /**
    * Logs a fixed INFO line with nothing attached.
    */
   @Override
   public final void stoppingRpcDispatcher() {
      log.logf(FQCN, Logger.Level.INFO, null, stoppingRpcDispatcher$str());
   }

   protected String stoppingRpcDispatcher$str() {
      return stoppingRpcDispatcher;
   }

   private static final String exceptionHandlingCommand = "ISPN000071: Caught exception when handling command %s";

   /**
    * Logs at WARN; the command's toString fills the one slot and t is attached, so its trace is
    * printed under the message.
    */
   @Override
   public final void exceptionHandlingCommand(ReplicableCommand command, Throwable t) {
      log.logf(FQCN, Logger.Level.WARN, t, exceptionHandlingCommand$str(), command);
   }

   protected String exceptionHandlingCommand$str() {
      return exceptionHandlingCommand;
   }

   private static final String errorFlushingToFileChannel = "ISPN000151: Error flushing to file: %s";

   /**
    * Logs at ERROR with e attached; the FileChannel object itself fills the slot, so the text
    * shows the channel's toString rather than a file path.
    */
   @Override
   public final void errorFlushingToFileChannel(FileChannel fileChannel, Exception e) {
      log.logf(FQCN, Logger.Level.ERROR, e, errorFlushingToFileChannel$str(), fileChannel);
   }

   protected String errorFlushingToFileChannel$str() {
      return errorFlushingToFileChannel;
   }

   private static final String rebalanceError = "ISPN000195: Error during rebalance for cache %s on node %s";

   /**
    * Logs at ERROR with t attached and two slots in declaration order, so ("users", nodeA) reads
    * "Error during rebalance for cache users on node nodeA".
    */
   @Override
   public final void rebalanceError(String cacheName, Address node, Throwable t) {
      log.logf(FQCN, Logger.Level.ERROR, t, rebalanceError$str(), cacheName, node);
   }

   protected String rebalanceError$str() {
      return rebalanceError;
   }

   private static final String receivedMergedView = "ISPN000093: Received new, MERGED cluster view: %s";

   @Override
   public final void receivedMergedView(View newView) {
      // Logs at INFO with the view's toString; receivedClusterView uses the same shape for a view
      // that is not a merge.
      log.logf(FQCN, Logger.Level.INFO, null, receivedMergedView$str(), newView);
   }

   protected String receivedMergedView$str() {
      return receivedMergedView;
   }

   private static final String couldNotInvokeSetOnAttribute = "ISPN000044: Could not invoke set on attribute %s with value %s";

   /**
    * Logs at WARN with no throwable parameter, so only the attribute name and the value's toString
    * reach the log and no cause is recorded.
    */
   @Override
   public final void couldNotInvokeSetOnAttribute(String attributeName, Object value) {
      log.logf(FQCN, Logger.Level.WARN, null, couldNotInvokeSetOnAttribute$str(), attributeName, value);
   }

   protected String couldNotInvokeSetOnAttribute$str() {
      return couldNotInvokeSetOnAttribute;
   }

   private static final String couldNotRollbackPrepared1PcTransaction = "ISPN000141: Could not rollback prepared 1PC transaction. This transaction will be rolled back by the recovery process, if enabled. Transaction: %s";

   /**
    * Logs at WARN with t attached and the local transaction's toString in the one slot.
    */
   @Override
   public final void couldNotRollbackPrepared1PcTransaction(LocalTransaction localTransaction, Throwable t) {
      log.logf(FQCN, Logger.Level.WARN, t, couldNotRollbackPrepared1PcTransaction$str(), localTransaction);
   }

   protected String couldNotRollbackPrepared1PcTransaction$str() {
      return couldNotRollbackPrepared1PcTransaction;
   }

   private static final String cannotRespondToCommit = "ISPN000204: The commit request for tx %s cannot be processed by the cache %s as this cache is not transactional!";

   /**
    * Logs at WARN with no throwable; the transaction comes first and the cache name second, the
    * same order cannotRespondToRollback uses.
    */
   @Override
   public final void cannotRespondToCommit(GlobalTransaction globalTransaction, String cacheName) {
      log.logf(FQCN, Logger.Level.WARN, null, cannotRespondToCommit$str(), globalTransaction, cacheName);
   }

   protected String cannotRespondToCommit$str() {
      return cannotRespondToCommit;
   }

   private static final String exceptionExecutingInboundCommand = "ISPN000260: Exception executing command";

   /**
    * Logs at ERROR; the pattern has no slots, so every detail about the failing command lives in
    * the attached exception.
    */
   @Override
   public final void exceptionExecutingInboundCommand(Exception e) {
      log.logf(FQCN, Logger.Level.ERROR, e, exceptionExecutingInboundCommand$str());
   }

   protected String exceptionExecutingInboundCommand$str() {
      return exceptionExecutingInboundCommand;
   }

   private static final String staleEntriesWithoutFetchPersistentStateOrPurgeOnStartup = "ISPN000149: Fetch persistent state and purge on startup are both disabled, cache may contain stale entries on startup";

   /**
    * Logs a fixed WARN line with nothing attached.
    */
   @Override
   public final void staleEntriesWithoutFetchPersistentStateOrPurgeOnStartup() {
      log.logf(FQCN, Logger.Level.WARN, null, staleEntriesWithoutFetchPersistentStateOrPurgeOnStartup$str());
   }

   protected String staleEntriesWithoutFetchPersistentStateOrPurgeOnStartup$str() {
      return staleEntriesWithoutFetchPersistentStateOrPurgeOnStartup;
   }

   private static final String distributionManagerNotJoined = "ISPN000014: DistributionManager not yet joined the cluster. Cannot do anything about other concurrent joiners.";

   /**
    * Logs a fixed INFO line with nothing attached.
    */
   @Override
   public final void distributionManagerNotJoined() {
      log.logf(FQCN, Logger.Level.INFO, null, distributionManagerNotJoined$str());
   }

   protected String distributionManagerNotJoined$str() {
      return distributionManagerNotJoined;
   }

   private static final String stateRetrievalConfigurationDeprecated = "ISPN000184: The stateRetrieval configuration element has been deprecated, we're assuming you meant stateTransfer. Please see XML schema for more information.";

   /**
    * Logs at INFO, although the similar hashNumVirtualNodesDeprecated further down logs at WARN;
    * the level is fixed per method.
    */
   @Override
   public final void stateRetrievalConfigurationDeprecated() {
      log.logf(FQCN, Logger.Level.INFO, null, stateRetrievalConfigurationDeprecated$str());
   }

   protected String stateRetrievalConfigurationDeprecated$str() {
      return stateRetrievalConfigurationDeprecated;
   }

   private static final String errorMarshallingObject = "ISPN000065: Exception while marshalling object: %s";

   /**
    * The IOException comes first in the parameter list but is passed as the attached throwable;
    * only the object fills the slot, through its toString.
    */
   @Override
   public final void errorMarshallingObject(IOException e, Object object) {
      log.logf(FQCN, Logger.Level.ERROR, e, errorMarshallingObject$str(), object);
   }

   protected String errorMarshallingObject$str() {
      return errorMarshallingObject;
   }

   private static final String hashNumVirtualNodesDeprecated = "ISPN000192: hash's 'numVirtualNodes' attribute has been deprecated. Please use hash.numSegments instead";

   /**
    * Logs a fixed WARN line with nothing attached.
    */
   @Override
   public final void hashNumVirtualNodesDeprecated() {
      log.logf(FQCN, Logger.Level.WARN, null, hashNumVirtualNodesDeprecated$str());
   }

   protected String hashNumVirtualNodesDeprecated$str() {
      return hashNumVirtualNodesDeprecated;
   }

   private static final String unableToInvokeListenerMethod = "ISPN000134: Unable to invoke method %s on Object instance %s - removing this target object from list of listeners!";

   /**
    * Logs at WARN with t attached; method and target both print through toString, and the method's
    * text includes its declaring class and parameter types.
    */
   @Override
   public final void unableToInvokeListenerMethod(Method method, Object target, Throwable t) {
      log.logf(FQCN, Logger.Level.WARN, t, unableToInvokeListenerMethod$str(), method, target);
   }

   protected String unableToInvokeListenerMethod$str() {
      return unableToInvokeListenerMethod;
   }

   private static final String strictPeerToPeerDeprecated = "ISPN000254: The transport element's 'strictPeerToPeer' attribute is no longer in use.";

   /**
    * Logs a fixed WARN line with nothing attached.
    */
   @Override
   public final void strictPeerToPeerDeprecated() {
      log.logf(FQCN, Logger.Level.WARN, null, strictPeerToPeerDeprecated$str());
   }

   protected String strictPeerToPeerDeprecated$str() {
      return strictPeerToPeerDeprecated;
   }

   private static final String errorCreatingChannelFromXML = "ISPN000086: Error while trying to create a channel using config XML: %s";

   /**
    * Logs at ERROR with no throwable parameter, so the entry carries only the configuration text
    * that was passed in.
    */
   @Override
   public final void errorCreatingChannelFromXML(String configXml) {
      log.logf(FQCN, Logger.Level.ERROR, null, errorCreatingChannelFromXML$str(), configXml);
   }

   protected String errorCreatingChannelFromXML$str() {
      return errorCreatingChannelFromXML;
   }

   private static final String failedSynchronizationRegistration = "ISPN000101: Failed synchronization registration";

   /**
    * Logs at WARN; there are no slots, so the attached exception carries the detail.
    */
   @Override
   public final void failedSynchronizationRegistration(Exception e) {
      log.logf(FQCN, Logger.Level.WARN, e, failedSynchronizationRegistration$str());
   }

   protected String failedSynchronizationRegistration$str() {
      return failedSynchronizationRegistration;
   }

   private static final String errorProcessing1pcPrepareCommand = "ISPN000097: Error while processing a prepare in a single-phase transaction";

   /**
    * Logs at ERROR with t attached and no slots.
    */
   @Override
   public final void errorProcessing1pcPrepareCommand(Throwable t) {
      log.logf(FQCN, Logger.Level.ERROR, t, errorProcessing1pcPrepareCommand$str());
   }

   protected String errorProcessing1pcPrepareCommand$str() {
      return errorProcessing1pcPrepareCommand;
   }

   private static final String invalidTimeoutValue = "ISPN000148: Invalid %s value of %s. It can not be higher than %s which is %s";

   /**
    * Logs at WARN with four slots in order: name, value, limit name, limit value; ("lockTimeout",
    * 20000, "replTimeout", 15000) reads "Invalid lockTimeout value of 20000. It can not be higher
    * than replTimeout which is 15000". No comparison happens here; the values print as given.
    */
   @Override
   public final void invalidTimeoutValue(Object timeoutName, Object timeoutValue, Object limitName, Object limitValue) {
      log.logf(FQCN, Logger.Level.WARN, null, invalidTimeoutValue$str(), timeoutName, timeoutValue, limitName, limitValue);
   }

   protected String invalidTimeoutValue$str() {
      return invalidTimeoutValue;
   }

   private static final String unknownMigrator = "ISPN000215: Unknown migrator %s";

   @Override
   public final Exception unknownMigrator(String migratorName) {
      // The message is formatted now rather than lazily because an exception needs its final text
      // when it is built; String.format uses the default locale and throws on a pattern or
      // argument mismatch.
      Exception result = new Exception(String.format(unknownMigrator$str(), migratorName));
      // The trace was filled in by the constructor on the line above, so its element 0 is this
      // factory method itself.
      StackTraceElement[] stackTrace = result.getStackTrace();
      // Copying from index 1 to the end drops that element, so a trace [unknownMigrator, caller,
      // ...] of 6 frames becomes the 5 frames starting at the caller; every factory method in the
      // class ends with these same steps.
      result.setStackTrace(Arrays.copyOfRange(stackTrace, 1, stackTrace.length));
      // The exception is returned, not thrown, so a caller writes throw log.unknownMigrator(name)
      // and the compiler sees a throw at the call site.
      return result;
   }

   protected String unknownMigrator$str() {
      return unknownMigrator;
   }

   private static final String couldNotInterruptThread = "ISPN000207: Could not interrupt as no thread found for command uuid %s";

   /**
    * Logs at WARN; the UUID prints through toString in its hyphenated 36-character form.
    */
   @Override
   public final void couldNotInterruptThread(UUID commandId) {
      log.logf(FQCN, Logger.Level.WARN, null, couldNotInterruptThread$str(), commandId);
   }

   protected String couldNotInterruptThread$str() {
      return couldNotInterruptThread;
   }

   private static final String errorCommittingTx = "ISPN000112: exception while committing";

   /**
    * Logs at WARN with the XAException attached and no slots.
    */
   @Override
   public final void errorCommittingTx(XAException e) {
      log.logf(FQCN, Logger.Level.WARN, e, errorCommittingTx$str());
   }

   protected String errorCommittingTx$str() {
      return errorCommittingTx;
   }

   private static final String warnXsiteBackupFailed = "ISPN000202: Problems backing up data for cache %s to site %s: %s";

   /**
    * Logs at WARN with no throwable; problem is an Object, so whatever describes the failure
    * appears through its toString in the third slot.
    */
   @Override
   public final void warnXsiteBackupFailed(String cacheName, String siteName, Object problem) {
      log.logf(FQCN, Logger.Level.WARN, null, warnXsiteBackupFailed$str(), cacheName, siteName, problem);
   }

   protected String warnXsiteBackupFailed$str() {
      return warnXsiteBackupFailed;
   }

   private static final String componentFailedToStop = "ISPN000189: While stopping a cache or cache manager, one of its components failed to stop";

   /**
    * Logs at WARN with t attached and no slots.
    */
   @Override
   public final void componentFailedToStop(Throwable t) {
      log.logf(FQCN, Logger.Level.WARN, t, componentFailedToStop$str());
   }

   protected String componentFailedToStop$str() {
      return componentFailedToStop;
   }

   private static final String failedToRecoverCacheState = "ISPN000228: Failed to recover cache %s state after the current node became the coordinator";

   /**
    * Logs at ERROR with t attached; the cache name is the one slot.
    */
   @Override
   public final void failedToRecoverCacheState(String cacheName, Throwable t) {
      log.logf(FQCN, Logger.Level.ERROR, t, failedToRecoverCacheState$str(), cacheName);
   }

   protected String failedToRecoverCacheState$str() {
      return failedToRecoverCacheState;
   }

   private static final String thirdPartySuspected = "ISPN000281: %s reported that a third node was suspected, see cause for info on the node that was suspected";

   @Override
   public final SuspectException thirdPartySuspected(Address sender, SuspectException cause) {
      // Only the sender goes into the message; the suspected node stays in the chained cause,
      // which is why the text points the reader at the cause. The frame trimming below works as in
      // unknownMigrator.
      SuspectException result = new SuspectException(String.format(thirdPartySuspected$str(), sender), cause);
      StackTraceElement[] stackTrace = result.getStackTrace();
      result.setStackTrace(Arrays.copyOfRange(stackTrace, 1, stackTrace.length));
      return result;
   }

   protected String thirdPartySuspected$str() {
      return thirdPartySuspected;
   }

   private static final String interruptedWaitingAsyncStorePush = "ISPN000048: Interrupted or timeout while waiting for AsyncCacheWriter worker threads to push all state to the decorated store";

   @Override
   public final void interruptedWaitingAsyncStorePush(InterruptedException e) {
      // Logs at ERROR with the InterruptedException attached and no slots.
      log.logf(FQCN, Logger.Level.ERROR, e, interruptedWaitingAsyncStorePush$str());
   }

   protected String interruptedWaitingAsyncStorePush$str() {
      return interruptedWaitingAsyncStorePush;
   }

   private static final String invalidManagedAttributeMethod = "ISPN000039: Method %s must have a valid return type and zero parameters";

   @Override
   public final void invalidManagedAttributeMethod(String methodName) {
      // Logs at WARN with the method name as the one slot and nothing attached.
      log.logf(FQCN, Logger.Level.WARN, null, invalidManagedAttributeMethod$str(), methodName);
   }

   protected String invalidManagedAttributeMethod$str() {
      return invalidManagedAttributeMethod;
   }

   private static final String problemsCreatingDirectory = "ISPN000064: Problems creating the directory: %s";

   @Override
   public final void problemsCreatingDirectory(File directory) {
      // Logs at WARN; File's toString is the path as it was given, relative or absolute.
      log.logf(FQCN, Logger.Level.WARN, null, problemsCreatingDirectory$str(), directory);
   }

   protected String problemsCreatingDirectory$str() {
      return problemsCreatingDirectory;
   }

   private static final String unableToProcessAsyncModifications = "ISPN000053: Unable to process some async modifications after %d retries!";

   @Override
   public final void unableToProcessAsyncModifications(int retries) {
      // The int fills a %d slot, which accepts any integral value, so 3 reads "Unable to process
      // some async modifications after 3 retries!".
      log.logf(FQCN, Logger.Level.WARN, null, unableToProcessAsyncModifications$str(), retries);
   }

   protected String unableToProcessAsyncModifications$str() {
      return unableToProcessAsyncModifications;
   }

   private static final String parameterMustNotBeNull = "ISPN021010: %s parameter must not be null";

   @Override
   public final NullPointerException parameterMustNotBeNull(String parameterName) {
      // Builds a NullPointerException with a message only and no cause; "key" reads "key parameter
      // must not be null".
      NullPointerException result = new NullPointerException(String.format(parameterMustNotBeNull$str(), parameterName));
      StackTraceElement[] stackTrace = result.getStackTrace();
      result.setStackTrace(Arrays.copyOfRange(stackTrace, 1, stackTrace.length));
      return result;
   }

   protected String parameterMustNotBeNull$str() {
      return parameterMustNotBeNull;
   }

   private static final String namedCacheDoesNotExist = "ISPN000068: Cache named %s does not exist on this cache manager!";

   @Override
   public final void namedCacheDoesNotExist(String cacheName) {
      // Logs at INFO with the cache name as the one slot.
      log.logf(FQCN, Logger.Level.INFO, null, namedCacheDoesNotExist$str(), cacheName);
   }

   protected String namedCacheDoesNotExist$str() {
      return namedCacheDoesNotExist;
   }

   private static final String requireDistOrReplCache = "ISPN000231: Cache mode should be DIST or REPL, rather than %s";

   @Override
   public final IllegalStateException requireDistOrReplCache(String cacheMode) {
      // Builds an IllegalStateException from the mode name, so "LOCAL" reads "Cache mode should be
      // DIST or REPL, rather than LOCAL".
      IllegalStateException result = new IllegalStateException(String.format(requireDistOrReplCache$str(), cacheMode));
      StackTraceElement[] stackTrace = result.getStackTrace();
      result.setStackTrace(Arrays.copyOfRange(stackTrace, 1, stackTrace.length));
      return result;
   }

   protected String requireDistOrReplCache$str() {
      return requireDistOrReplCache;
   }

   private static final String storeByReferenceAndTransactionsNotAllowed = "ISPN021013: Can't use store-by-reference and transactions together";

   @Override
   public final IllegalArgumentException storeByReferenceAndTransactionsNotAllowed() {
      // String.format with a pattern and no arguments returns the pattern unchanged because it
      // holds no conversions; a literal percent sign added later would need to be written as %%.
      IllegalArgumentException result = new IllegalArgumentException(String.format(storeByReferenceAndTransactionsNotAllowed$str()));
      StackTraceElement[] stackTrace = result.getStackTrace();
      result.setStackTrace(Arrays.copyOfRange(stackTrace, 1, stackTrace.length));
      return result;
   }

   protected String storeByReferenceAndTransactionsNotAllowed$str() {
      return storeByReferenceAndTransactionsNotAllowed;
   }

   private static final String warnCouldNotCommitLocalTx = "ISPN000270: Could not commit local tx %s";

   @Override
   public final void warnCouldNotCommitLocalTx(Object transaction, Exception e) {
      // Logs at WARN with e attached; the transaction is typed Object and prints through toString.
      log.logf(FQCN, Logger.Level.WARN, e, warnCouldNotCommitLocalTx$str(), transaction);
   }

   protected String warnCouldNotCommitLocalTx$str() {
      return warnCouldNotCommitLocalTx;
   }

   private static final String configuratorError = "ISPN000258: Configurator general error";

   @Override
   public final void configuratorError(Exception e) {
      // Logs at ERROR with e attached and no slots.
      log.logf(FQCN, Logger.Level.ERROR, e, configuratorError$str());
   }

   protected String configuratorError$str() {
      return configuratorError;
   }

   private static final String loaderConfigurationDoesNotSpecifyLoaderClass = "ISPN000249: The cache loader configuration %s does not specify the loader class using @ConfigurationFor";

   @Override
   public final CacheConfigurationException loaderConfigurationDoesNotSpecifyLoaderClass(String configurationClassName) {
      // Builds a CacheConfigurationException naming the configuration class, with no cause.
      CacheConfigurationException result = new CacheConfigurationException(String.format(loaderConfigurationDoesNotSpecifyLoaderClass$str(), configurationClassName));
      StackTraceElement[] stackTrace = result.getStackTrace();
      result.setStackTrace(Arrays.copyOfRange(stackTrace, 1, stackTrace.length));
      return result;
   }

   protected String loaderConfigurationDoesNotSpecifyLoaderClass$str() {
      return loaderConfigurationDoesNotSpecifyLoaderClass;
   }

   private static final String unknownExternalizerReaderIndex = "ISPN000243: Type of data read is unknown. Id=%d is not amongst known reader indexes.";

   @Override
   public final CacheException unknownExternalizerReaderIndex(int readerIndex) {
      // The reader index fills a %d slot, so 7 reads "Type of data read is unknown. Id=7 is not
      // amongst known reader indexes."
      CacheException result = new CacheException(String.format(unknownExternalizerReaderIndex$str(), readerIndex));
      StackTraceElement[] stackTrace = result.getStackTrace();
      result.setStackTrace(Arrays.copyOfRange(stackTrace, 1, stackTrace.length));
      return result;
   }

   protected String unknownExternalizerReaderIndex$str() {
      return unknownExternalizerReaderIndex;
   }

   private static final String distributionManagerNotStarted = "ISPN000015: DistributionManager not started after waiting up to 5 minutes! Not rehashing!";

   @Override
   public final void distributionManagerNotStarted() {
      // Logs a fixed WARN line; the wait time is part of the text, not an argument.
      log.logf(FQCN, Logger.Level.WARN, null, distributionManagerNotStarted$str());
   }

   protected String distributionManagerNotStarted$str() {
      return distributionManagerNotStarted;
   }

   private static final String msgOrMsgBufferEmpty = "ISPN000077: Message or message buffer is null or empty.";

   @Override
   public final void msgOrMsgBufferEmpty() {
      // Logs a fixed ERROR line with nothing attached.
      log.logf(FQCN, Logger.Level.ERROR, null, msgOrMsgBufferEmpty$str());
   }

   protected String msgOrMsgBufferEmpty$str() {
      return msgOrMsgBufferEmpty;
   }

   private static final String unableToInstantiateCacheKeyGenerator = "ISPN021008: Unable to instantiate CacheKeyGenerator with type '%s'";

   @Override
   public final javax.cache.CacheException unableToInstantiateCacheKeyGenerator(Class type, Throwable cause) {
      // Written with its full name because the imported CacheException is a different class; the
      // Class argument prints through Class.toString, so the slot reads "class a.Gen" or
      // "interface a.Gen", and cause is chained.
      javax.cache.CacheException result = new javax.cache.CacheException(String.format(unableToInstantiateCacheKeyGenerator$str(), type), cause);
      StackTraceElement[] stackTrace = result.getStackTrace();
      result.setStackTrace(Arrays.copyOfRange(stackTrace, 1, stackTrace.length));
      return result;
   }

   protected String unableToInstantiateCacheKeyGenerator$str() {
      return unableToInstantiateCacheKeyGenerator;
   }

   private static final String passivationWithoutEviction = "ISPN000152: Passivation configured without an eviction policy being selected. Only manually evicted entities will be passivated.";

   /**
    * Logs a fixed INFO line with nothing attached.
    */
   @Override
   public final void passivationWithoutEviction() {
      log.logf(FQCN, Logger.Level.INFO, null, passivationWithoutEviction$str());
   }

   protected String passivationWithoutEviction$str() {
      return passivationWithoutEviction;
   }

   private static final String unableToRegisterMBeans0 = "ISPN000198: Unable to register MBeans for default cache";

   /**
    * Shares its name with the one-argument overload further down, so the two patterns live in
    * fields with suffixes 0 and 1, matching their count of format arguments.
    */
   @Override
   public final void unableToRegisterMBeans() {
      log.logf(FQCN, Logger.Level.INFO, null, unableToRegisterMBeans0$str());
   }

   protected String unableToRegisterMBeans0$str() {
      return unableToRegisterMBeans0;
   }

   private static final String warnL1NotHavingReaperThread = "ISPN000264: Not using an L1 invalidation reaper thread. This could lead to memory leaks as the requestors map may grow indefinitely!";

   @Override
   public final void warnL1NotHavingReaperThread() {
      // Logs a fixed WARN line with nothing attached.
      log.logf(FQCN, Logger.Level.WARN, null, warnL1NotHavingReaperThread$str());
   }

   protected String warnL1NotHavingReaperThread$str() {
      return warnL1NotHavingReaperThread;
   }

   private static final String purgingExpiredEntriesFailed = "ISPN000236: Purging expired entries failed";

   @Override
   public final PersistenceException purgingExpiredEntriesFailed(Throwable t) {
      // Builds a PersistenceException with t chained as cause; the text has no slots.
      PersistenceException result = new PersistenceException(String.format(purgingExpiredEntriesFailed$str()), t);
      StackTraceElement[] stackTrace = result.getStackTrace();
      result.setStackTrace(Arrays.copyOfRange(stackTrace, 1, stackTrace.length));
      return result;
   }

   protected String purgingExpiredEntriesFailed$str() {
      return purgingExpiredEntriesFailed;
   }

   private static final String remoteException = "ISPN000217: Received exception from %s, see cause for remote stack trace";

   @Override
   public final RemoteException remoteException(Address sender, Exception cause) {
      // Only the sender fills the slot; the remote failure is chained as the cause, which holds
      // the remote stack trace the message mentions.
      RemoteException result = new RemoteException(String.format(remoteException$str(), sender), cause);
      StackTraceElement[] stackTrace = result.getStackTrace();
      result.setStackTrace(Arrays.copyOfRange(stackTrace, 1, stackTrace.length));
      return result;
   }

   protected String remoteException$str() {
      return remoteException;
   }

   private static final String startingJGroupsChannel = "ISPN000078: Starting JGroups Channel";

   @Override
   public final void startingJGroupsChannel() {
      // Logs a fixed INFO line with nothing attached.
      log.logf(FQCN, Logger.Level.INFO, null, startingJGroupsChannel$str());
   }

   protected String startingJGroupsChannel$str() {
      return startingJGroupsChannel;
   }

   private static final String waitForCacheToStart = "ISPN000067: Will try and wait for the cache %s to start";

   @Override
   public final void waitForCacheToStart(String cacheName) {
      // Logs at INFO with the cache name as the one slot.
      log.logf(FQCN, Logger.Level.INFO, null, waitForCacheToStart$str(), cacheName);
   }

   protected String waitForCacheToStart$str() {
      return waitForCacheToStart;
   }

   private static final String errorReadingFileStore = "ISPN000279: Failed to read stored entries from file. Error in file %s at offset %d";

   @Override
   public final PersistenceException errorReadingFileStore(String path, long offset) {
      // The long offset fills a %d slot, so ("/data/store.dat", 4096L) reads "Error in file
      // /data/store.dat at offset 4096"; no cause is chained.
      PersistenceException result = new PersistenceException(String.format(errorReadingFileStore$str(), path, offset));
      StackTraceElement[] stackTrace = result.getStackTrace();
      result.setStackTrace(Arrays.copyOfRange(stackTrace, 1, stackTrace.length));
      return result;
   }

   protected String errorReadingFileStore$str() {
      return errorReadingFileStore;
   }

   private static final String warnConcurrentUpdateSupportCannotBeConfigured = "ISPN000227: Support for concurrent updates can no longer be configured (it is always enabled by default)";

   @Override
   public final void warnConcurrentUpdateSupportCannotBeConfigured() {
      // Logs a fixed WARN line with nothing attached.
      log.logf(FQCN, Logger.Level.WARN, null, warnConcurrentUpdateSupportCannotBeConfigured$str());
   }

   protected String warnConcurrentUpdateSupportCannotBeConfigured$str() {
      return warnConcurrentUpdateSupportCannotBeConfigured;
   }

   private static final String afterCompletionFailed = "ISPN000111: afterCompletion() failed for %s";

   @Override
   public final void afterCompletionFailed(Synchronization synchronization, Throwable t) {
      // Logs at ERROR with t attached and the Synchronization's toString in the slot;
      // beforeCompletionFailed is its counterpart.
      log.logf(FQCN, Logger.Level.ERROR, t, afterCompletionFailed$str(), synchronization);
   }

   protected String afterCompletionFailed$str() {
      return afterCompletionFailed;
   }

   private static final String couldNotCompleteInjectedTransaction = "ISPN000160: Could not complete injected transaction.";

   @Override
   public final void couldNotCompleteInjectedTransaction(Throwable t) {
      // Logs at WARN with t attached and no slots.
      log.logf(FQCN, Logger.Level.WARN, t, couldNotCompleteInjectedTransaction$str());
   }

   protected String couldNotCompleteInjectedTransaction$str() {
      return couldNotCompleteInjectedTransaction;
   }

   private static final String errorReadingFromFile = "ISPN000062: Error while reading from file: %s";

   @Override
   public final void errorReadingFromFile(File file, Exception e) {
      // Logs at ERROR with e attached and the File's path in the slot.
      log.logf(FQCN, Logger.Level.ERROR, e, errorReadingFromFile$str(), file);
   }

   protected String errorReadingFromFile$str() {
      return errorReadingFromFile;
   }

   private static final String failedToRequestSegments = "ISPN000210: Failed to request segments %s of cache %s from node %s (node will not be retried)";

   @Override
   public final void failedToRequestSegments(Collection segments, String cacheName, Address source, Throwable t) {
      // Logs at WARN with t attached; the segment collection prints through toString, so ([1, 5],
      // "users", nodeB) reads "Failed to request segments [1, 5] of cache users from node nodeB".
      log.logf(FQCN, Logger.Level.WARN, t, failedToRequestSegments$str(), segments, cacheName, source);
   }

   protected String failedToRequestSegments$str() {
      return failedToRequestSegments;
   }

   private static final String failedToCreateInitialCtx = "ISPN000105: Failed creating initial JNDI context";

   @Override
   public final void failedToCreateInitialCtx(NamingException e) {
      // Logs at ERROR with the NamingException attached and no slots.
      log.logf(FQCN, Logger.Level.ERROR, e, failedToCreateInitialCtx$str());
   }

   protected String failedToCreateInitialCtx$str() {
      return failedToCreateInitialCtx;
   }

   private static final String consistentHashDeprecated = "ISPN000193: hash's 'consistentHash' attribute has been deprecated. Please use hash.consistentHashFactory instead";

   @Override
   public final void consistentHashDeprecated() {
      // Logs a fixed WARN line with nothing attached.
      log.logf(FQCN, Logger.Level.WARN, null, consistentHashDeprecated$str());
   }

   protected String consistentHashDeprecated$str() {
      return consistentHashDeprecated;
   }

   private static final String noLiveOwnersFoundForSegment = "ISPN000208: No live owners found for segment %d of cache %s. Current owners are:  %s. Faulty owners: %s";

   @Override
   public final void noLiveOwnersFoundForSegment(int segmentId, String cacheName, Collection owners, Collection faultyOwners) {
      // Logs at ERROR with no throwable; the segment id fills %d and both collections print
      // through toString, and the two spaces after "are:" in the pattern are kept in the output.
      log.logf(FQCN, Logger.Level.ERROR, null, noLiveOwnersFoundForSegment$str(), segmentId, cacheName, owners, faultyOwners);
   }

   protected String noLiveOwnersFoundForSegment$str() {
      return noLiveOwnersFoundForSegment;
   }

   private static final String configuratorSAXError = "ISPN000257: Configurator SAX error";

   @Override
   public final void configuratorSAXError(Exception e) {
      // Logs at ERROR with e attached and no slots.
      log.logf(FQCN, Logger.Level.ERROR, e, configuratorSAXError$str());
   }

   protected String configuratorSAXError$str() {
      return configuratorSAXError;
   }

   private static final String interruptedRetrievingObjectWriter = "ISPN000239: Cache manager is shutting down, so type write externalizer for type=%s cannot be resolved. Interruption being pushed up.";

   @Override
   public final InterruptedException interruptedRetrievingObjectWriter(String className) {
      // InterruptedException is built with a message only, so no cause can be chained; the class
      // name fills the one slot.
      InterruptedException result = new InterruptedException(String.format(interruptedRetrievingObjectWriter$str(), className));
      StackTraceElement[] stackTrace = result.getStackTrace();
      result.setStackTrace(Arrays.copyOfRange(stackTrace, 1, stackTrace.length));
      return result;
   }

   protected String interruptedRetrievingObjectWriter$str() {
      return interruptedRetrievingObjectWriter;
   }

   private static final String errorRollingBack = "ISPN000098: Exception while rollback";

   @Override
   public final void errorRollingBack(Throwable t) {
      // Logs at ERROR with t attached and no slots.
      log.logf(FQCN, Logger.Level.ERROR, t, errorRollingBack$str());
   }

   protected String errorRollingBack$str() {
      return errorRollingBack;
   }

   private static final String missingListPreparedTransactions = "ISPN000116: Missing the list of prepared transactions from node %s. Received response is %s";

   @Override
   public final void missingListPreparedTransactions(Object node, Object response) {
      // Logs at WARN with no throwable; both node and response are typed Object and print through
      // toString.
      log.logf(FQCN, Logger.Level.WARN, null, missingListPreparedTransactions$str(), node, response);
   }

   protected String missingListPreparedTransactions$str() {
      return missingListPreparedTransactions;
   }

   private static final String unknownExpiryOperation = "ISPN021016: Unknown expiry operation: %s";

   @Override
   public final IllegalStateException unknownExpiryOperation(String op) {
      // Builds an IllegalStateException naming the operation, so "touch" reads "Unknown expiry
      // operation: touch".
      IllegalStateException result = new IllegalStateException(String.format(unknownExpiryOperation$str(), op));
      StackTraceElement[] stackTrace = result.getStackTrace();
      result.setStackTrace(Arrays.copyOfRange(stackTrace, 1, stackTrace.length));
      return result;
   }

   protected String unknownExpiryOperation$str() {
      return unknownExpiryOperation;
   }

   private static final String ignoringException = "ISPN000120: Invocation of %s threw an exception %s. Exception is ignored.";

   @Override
   public final void ignoringException(String methodName, String exceptionName, Throwable t) {
      // Logs at WARN with t attached, so the exception's name appears once in the text and its
      // full trace appears again below it.
      log.logf(FQCN, Logger.Level.WARN, t, ignoringException$str(), methodName, exceptionName);
   }

   protected String ignoringException$str() {
      return ignoringException;
   }

   private static final String rehashCommandReceivedOnNonDistributedCache = "ISPN000150: Rehash command received on non-distributed cache. All the nodes in the cluster should be using the same configuration.";

   @Override
   public final void rehashCommandReceivedOnNonDistributedCache() {
      // Logs at FATAL, unlike the levels used around it, with nothing attached.
      log.logf(FQCN, Logger.Level.FATAL, null, rehashCommandReceivedOnNonDistributedCache$str());
   }

   protected String rehashCommandReceivedOnNonDistributedCache$str() {
      return rehashCommandReceivedOnNonDistributedCache;
   }

   private static final String logFlushTimeoutDeprecated = "ISPN000180: stateRetrieval's 'logFlushTimeout' attribute is no longer in use.";

   @Override
   public final void logFlushTimeoutDeprecated() {
      // Logs a fixed WARN line with nothing attached.
      log.logf(FQCN, Logger.Level.WARN, null, logFlushTimeoutDeprecated$str());
   }

   protected String logFlushTimeoutDeprecated$str() {
      return logFlushTimeoutDeprecated;
   }

   private static final String hashRehashEnabledDeprecated = "ISPN000185: hash's 'rehashEnabled' attribute has been deprecated. Please use stateTransfer.fetchInMemoryState instead";

   @Override
   public final void hashRehashEnabledDeprecated() {
      // Logs a fixed INFO line with nothing attached.
      log.logf(FQCN, Logger.Level.INFO, null, hashRehashEnabledDeprecated$str());
   }

   protected String hashRehashEnabledDeprecated$str() {
      return hashRehashEnabledDeprecated;
   }

   private static final String unprocessedTxLogEntries = "ISPN000099: Unprocessed Transaction Log Entries! = %d";

   @Override
   public final void unprocessedTxLogEntries(int entryCount) {
      // The count fills a %d slot, so 4 reads "Unprocessed Transaction Log Entries! = 4".
      log.logf(FQCN, Logger.Level.ERROR, null, unprocessedTxLogEntries$str(), entryCount);
   }

   protected String unprocessedTxLogEntries$str() {
      return unprocessedTxLogEntries;
   }

   private static final String cannotResolveExternalizerReader = "ISPN000241: Cache manager is %s and type (id=%d) cannot be resolved (thread not interrupted)";

   @Override
   public final CacheException cannotResolveExternalizerReader(ComponentStatus status, int externalizerId) {
      // The status prints through its toString in the first slot and the id fills %d, so an id of
      // 12 reads "(id=12)".
      CacheException result = new CacheException(String.format(cannotResolveExternalizerReader$str(), status, externalizerId));
      StackTraceElement[] stackTrace = result.getStackTrace();
      result.setStackTrace(Arrays.copyOfRange(stackTrace, 1, stackTrace.length));
      return result;
   }

   protected String cannotResolveExternalizerReader$str() {
      return cannotResolveExternalizerReader;
   }

   private static final String cacheLoaderConfigurationCannotBeNull = "ISPN000251: Cache Loader configuration cannot be null";

   @Override
   public final CacheConfigurationException cacheLoaderConfigurationCannotBeNull() {
      // Builds a CacheConfigurationException with fixed text and no cause.
      CacheConfigurationException result = new CacheConfigurationException(String.format(cacheLoaderConfigurationCannotBeNull$str()));
      StackTraceElement[] stackTrace = result.getStackTrace();
      result.setStackTrace(Arrays.copyOfRange(stackTrace, 1, stackTrace.length));
      return result;
   }

   protected String cacheLoaderConfigurationCannotBeNull$str() {
      return cacheLoaderConfigurationCannotBeNull;
   }

   private static final String problemsPurgingFile = "ISPN000060: Problems purging file %s";

   @Override
   public final void problemsPurgingFile(File file, PersistenceException e) {
      // Logs at WARN with the PersistenceException attached and the File's path in the slot.
      log.logf(FQCN, Logger.Level.WARN, e, problemsPurgingFile$str(), file);
   }

   protected String problemsPurgingFile$str() {
      return problemsPurgingFile;
   }

   private static final String unableToInvokeGetterOnConfiguration = "ISPN000125: Unable to invoke getter %s on Configuration.class!";

   @Override
   public final void unableToInvokeGetterOnConfiguration(Method getter, Exception e) {
      // Logs at WARN with e attached; the getter prints through Method.toString, which includes
      // its declaring class.
      log.logf(FQCN, Logger.Level.WARN, e, unableToInvokeGetterOnConfiguration$str(), getter);
   }

   protected String unableToInvokeGetterOnConfiguration$str() {
      return unableToInvokeGetterOnConfiguration;
   }

   private static final String rebalanceStartError = "ISPN000230: Failed to start rebalance for cache %s";

   @Override
   public final void rebalanceStartError(String cacheName, Throwable t) {
      // Logs at ERROR with t attached and the cache name in the slot.
      log.logf(FQCN, Logger.Level.ERROR, t, rebalanceStartError$str(), cacheName);
   }

   protected String rebalanceStartError$str() {
      return rebalanceStartError;
   }

   private static final String warnFifoStrategyIsDeprecated = "ISPN000263: FIFO strategy is deprecated, LRU will be used instead";

   @Override
   public final void warnFifoStrategyIsDeprecated() {
      // Logs a fixed WARN line with nothing attached.
      log.logf(FQCN, Logger.Level.WARN, null, warnFifoStrategyIsDeprecated$str());
   }

   protected String warnFifoStrategyIsDeprecated$str() {
      return warnFifoStrategyIsDeprecated;
   }

   private static final String unableToSetValue = "ISPN000121: Unable to set value!";

   @Override
   public final void unableToSetValue(Exception e) {
      // Logs at ERROR with e attached and no slots.
      log.logf(FQCN, Logger.Level.ERROR, e, unableToSetValue$str());
   }

   protected String unableToSetValue$str() {
      return unableToSetValue;
   }

   private static final String errorUnblockingTransactions = "ISPN000159: Unblocking transactions failed";

   @Override
   public final void errorUnblockingTransactions(Exception e) {
      // Logs at WARN with e attached and no slots.
      log.logf(FQCN, Logger.Level.WARN, e, errorUnblockingTransactions$str());
   }

   protected String errorUnblockingTransactions$str() {
      return errorUnblockingTransactions;
   }

   private static final String unableToAcquireLockToPurgeStore = "ISPN000061: Unable to acquire global lock to purge cache store";

   @Override
   public final void unableToAcquireLockToPurgeStore() {
      // Logs a fixed WARN line with nothing attached.
      log.logf(FQCN, Logger.Level.WARN, null, unableToAcquireLockToPurgeStore$str());
   }

   protected String unableToAcquireLockToPurgeStore$str() {
      return unableToAcquireLockToPurgeStore;
   }

   private static final String interruptedAcquiringLock = "ISPN000052: Interrupted on acquireLock for %d milliseconds!";

   @Override
   public final void interruptedAcquiringLock(long timeoutMillis, InterruptedException e) {
      // Logs at ERROR with e attached; the long timeout fills %d, so 500 reads "Interrupted on
      // acquireLock for 500 milliseconds!".
      log.logf(FQCN, Logger.Level.ERROR, e, interruptedAcquiringLock$str(), timeoutMillis);
   }

   protected String interruptedAcquiringLock$str() {
      return interruptedAcquiringLock;
   }

   private static final String leakedCacheManager = "ISPN021002: Closing leaked cache manager";

   @Override
   public final void leakedCacheManager(Throwable allocationStackTrace) {
      // The passed throwable is attached as the entry's exception, so the trace printed is the one
      // recorded when that throwable was created, not the stack of this call.
      log.logf(FQCN, Logger.Level.WARN, allocationStackTrace, leakedCacheManager$str());
   }

   protected String leakedCacheManager$str() {
      return leakedCacheManager;
   }

   private static final String couldNotAcquireSharedLock = "ISPN000019: Couldn't acquire shared lock";

   @Override
   public final void couldNotAcquireSharedLock() {
      // Logs a fixed INFO line with nothing attached.
      log.logf(FQCN, Logger.Level.INFO, null, couldNotAcquireSharedLock$str());
   }

   protected String couldNotAcquireSharedLock$str() {
      return couldNotAcquireSharedLock;
   }

   private static final String queriedAttributeNotFound = "ISPN000042: Did not find queried attribute with name %s";

   @Override
   public final void queriedAttributeNotFound(String attributeName) {
      // Logs at WARN with the attribute name as the one slot.
      log.logf(FQCN, Logger.Level.WARN, null, queriedAttributeNotFound$str(), attributeName);
   }

   protected String queriedAttributeNotFound$str() {
      return queriedAttributeNotFound;
   }

   private static final String couldNotFindAttribute = "ISPN000036: Did not find attribute %s";

   @Override
   public final void couldNotFindAttribute(String attributeName) {
      // Logs at WARN with the attribute name as the one slot.
      log.logf(FQCN, Logger.Level.WARN, null, couldNotFindAttribute$str(), attributeName);
   }

   protected String couldNotFindAttribute$str() {
      return couldNotFindAttribute;
   }

   private static final String missingForeignExternalizer = "ISPN000242: Missing foreign externalizer with id=%s, either externalizer was not configured by client, or module lifecycle implementation adding externalizer was not loaded properly";

   @Override
   public final CacheException missingForeignExternalizer(int externalizerId) {
      // The int id fills a %s slot, which prints the same decimal text as %d would, so 1001 reads
      // "id=1001".
      CacheException result = new CacheException(String.format(missingForeignExternalizer$str(), externalizerId));
      StackTraceElement[] stackTrace = result.getStackTrace();
      result.setStackTrace(Arrays.copyOfRange(stackTrace, 1, stackTrace.length));
      return result;
   }

   protected String missingForeignExternalizer$str() {
      return missingForeignExternalizer;
   }

   private static final String errorEnlistingResource = "ISPN000108: Error enlisting resource";

   @Override
   public final void errorEnlistingResource(XAException e) {
      // Logs at ERROR with the XAException attached and no slots.
      log.logf(FQCN, Logger.Level.ERROR, e, errorEnlistingResource$str());
   }

   protected String errorEnlistingResource$str() {
      return errorEnlistingResource;
   }

   private static final String exceptionPurgingDataContainer = "ISPN000026: Caught exception purging data container!";

   @Override
   public final void exceptionPurgingDataContainer(Exception e) {
      // Logs at WARN with e attached and no slots.
      log.logf(FQCN, Logger.Level.WARN, e, exceptionPurgingDataContainer$str());
   }

   protected String exceptionPurgingDataContainer$str() {
      return exceptionPurgingDataContainer;
   }

   private static final String hashRehashWaitDeprecated = "ISPN000187: hash's 'rehashWait' attribute has been deprecated. Please use stateTransfer.timeout instead";

   @Override
   public final void hashRehashWaitDeprecated() {
      // Logs a fixed INFO line with nothing attached.
      log.logf(FQCN, Logger.Level.INFO, null, hashRehashWaitDeprecated$str());
   }

   protected String hashRehashWaitDeprecated$str() {
      return hashRehashWaitDeprecated;
   }

   private static final String errorUnMarshallingCommand = "ISPN000220: Problems un-marshalling remote command from byte buffer";

   @Override
   public final void errorUnMarshallingCommand(Throwable t) {
      // Logs at WARN with t attached and no slots.
      log.logf(FQCN, Logger.Level.WARN, t, errorUnMarshallingCommand$str());
   }

   protected String errorUnMarshallingCommand$str() {
      return errorUnMarshallingCommand;
   }

   private static final String cacheBackupsDataToSameSite = "ISPN000201: This cache is configured to backup to its own site (%s).";

   @Override
   public final void cacheBackupsDataToSameSite(String siteName) {
      // Logs at TRACE, unlike the levels used around it, so the line shows only when the logger's
      // category is enabled at TRACE.
      log.logf(FQCN, Logger.Level.TRACE, null, cacheBackupsDataToSameSite$str(), siteName);
   }

   protected String cacheBackupsDataToSameSite$str() {
      return cacheBackupsDataToSameSite;
   }

   private static final String sslInitializationException = "ISPN000226: Error while initializing SSL context";

   @Override
   public final CacheConfigurationException sslInitializationException(Throwable t) {
      // Builds a CacheConfigurationException with t chained as cause and fixed text.
      CacheConfigurationException result = new CacheConfigurationException(String.format(sslInitializationException$str()), t);
      StackTraceElement[] stackTrace = result.getStackTrace();
      result.setStackTrace(Arrays.copyOfRange(stackTrace, 1, stackTrace.length));
      return result;
   }

   protected String sslInitializationException$str() {
      return sslInitializationException;
   }

   private static final String unexpectedResponse = "ISPN000221: Unknown response value [%s]. Expected [%s]";

   @Override
   public final void unexpectedResponse(String actual, String expected) {
      // Logs at WARN with the actual value first and the expected one second, so ("3", "1") reads
      // "Unknown response value [3]. Expected [1]".
      log.logf(FQCN, Logger.Level.WARN, null, unexpectedResponse$str(), actual, expected);
   }

   protected String unexpectedResponse$str() {
      return unexpectedResponse;
   }

   private static final String unableToLoadFromCacheLoader = "ISPN000001: Unable to load %s from cache loader";

   @Override
   public final void unableToLoadFromCacheLoader(Object key, PersistenceException e) {
      // Logs at WARN with the PersistenceException attached and the key's toString in the slot.
      log.logf(FQCN, Logger.Level.WARN, e, unableToLoadFromCacheLoader$str(), key);
   }

   protected String unableToLoadFromCacheLoader$str() {
      return unableToLoadFromCacheLoader;
   }

   private static final String failedLoadingValueFromCacheStore = "ISPN000144: Failed loading value for key %s from cache store";

   @Override
   public final void failedLoadingValueFromCacheStore(Object key, Exception e) {
      // Logs at WARN with e attached and the key's toString in the slot.
      log.logf(FQCN, Logger.Level.WARN, e, failedLoadingValueFromCacheStore$str(), key);
   }

   protected String failedLoadingValueFromCacheStore$str() {
      return failedLoadingValueFromCacheStore;
   }

   private static final String errorUpdatingMembersList = "ISPN000197: Error updating cluster member list";

   @Override
   public final void errorUpdatingMembersList(Throwable t) {
      // Logs at WARN with t attached and no slots.
      log.logf(FQCN, Logger.Level.WARN, t, errorUpdatingMembersList$str());
   }

   protected String errorUpdatingMembersList$str() {
      return errorUpdatingMembersList;
   }

   private static final String cacheManagerNotClosed = "ISPN021001: Allocation stack trace:";

   @Override
   public final Log.LeakDescription cacheManagerNotClosed() {
      // Builds a Log.LeakDescription whose text only introduces a trace; after the trimming below,
      // that trace starts at the code that called this method.
      Log.LeakDescription result = new Log.LeakDescription(String.format(cacheManagerNotClosed$str()));
      StackTraceElement[] stackTrace = result.getStackTrace();
      result.setStackTrace(Arrays.copyOfRange(stackTrace, 1, stackTrace.length));
      return result;
   }

   protected String cacheManagerNotClosed$str() {
      return cacheManagerNotClosed;
   }

   private static final String timedOutWaitingForExpiredEntriesToBePurged = "ISPN000237: Waiting for expired entries to be purge timed out";

   @Override
   public final PersistenceException timedOutWaitingForExpiredEntriesToBePurged(Throwable t) {
      // Builds a PersistenceException with t chained as cause and fixed text.
      PersistenceException result = new PersistenceException(String.format(timedOutWaitingForExpiredEntriesToBePurged$str()), t);
      StackTraceElement[] stackTrace = result.getStackTrace();
      result.setStackTrace(Arrays.copyOfRange(stackTrace, 1, stackTrace.length));
      return result;
   }

   protected String timedOutWaitingForExpiredEntriesToBePurged$str() {
      return timedOutWaitingForExpiredEntriesToBePurged;
   }

   private static final String waitingForWorkerThreadsFailed = "ISPN000233: Waiting on work threads latch failed: %s";

   @Override
   public final TimeoutException waitingForWorkerThreadsFailed(CountDownLatch latch) {
      // The latch prints through CountDownLatch.toString, which ends with its current count, such
      // as "[Count = 2]"; no cause is chained.
      TimeoutException result = new TimeoutException(String.format(waitingForWorkerThreadsFailed$str(), latch));
      StackTraceElement[] stackTrace = result.getStackTrace();
      result.setStackTrace(Arrays.copyOfRange(stackTrace, 1, stackTrace.length));
      return result;
   }

   protected String waitingForWorkerThreadsFailed$str() {
      return waitingForWorkerThreadsFailed;
   }

   private static final String errorChangingSingletonStoreStatus = "ISPN000058: Exception reported changing cache active status";

   @Override
   public final void errorChangingSingletonStoreStatus(SingletonCacheWriter.PushStateException e) {
      // Logs at ERROR; the parameter is the nested PushStateException type, attached as the
      // throwable, and the text has no slots.
      log.logf(FQCN, Logger.Level.ERROR, e, errorChangingSingletonStoreStatus$str());
   }

   protected String errorChangingSingletonStoreStatus$str() {
      return errorChangingSingletonStoreStatus;
   }

   private static final String methodWithoutCacheAnnotation = "ISPN021003: Method named '%s' is not annotated with CacheResult, CachePut, CacheRemoveEntry or CacheRemoveAll";

   @Override
   public final IllegalArgumentException methodWithoutCacheAnnotation(String methodName) {
      // Builds an IllegalArgumentException naming the method inside single quotes, so "load" reads
      // "Method named 'load' is not annotated with ...".
      IllegalArgumentException result = new IllegalArgumentException(String.format(methodWithoutCacheAnnotation$str(), methodName));
      StackTraceElement[] stackTrace = result.getStackTrace();
      result.setStackTrace(Arrays.copyOfRange(stackTrace, 1, stackTrace.length));
      return result;
   }

   protected String methodWithoutCacheAnnotation$str() {
      return methodWithoutCacheAnnotation;
   }

   /**
    * The escaped quotes make the logged text show "get", "set" and "is" in literal double quotes.
    */
   private static final String ignoringManagedAttribute = "ISPN000038: Method name %s doesn't start with \"get\", \"set\", or \"is\" but is annotated with @ManagedAttribute: will be ignored";

   /**
    * Logs at WARN with the method name as the one slot.
    */
   @Override
   public final void ignoringManagedAttribute(String methodName) {
      log.logf(FQCN, Logger.Level.WARN, null, ignoringManagedAttribute$str(), methodName);
   }

   protected String ignoringManagedAttribute$str() {
      return ignoringManagedAttribute;
   }

   private static final String fieldNotFound = "ISPN000002: Field %s not found!!";

   @Override
   public final void fieldNotFound(String fieldName) {
      // Logs at WARN with the field name as the one slot.
      log.logf(FQCN, Logger.Level.WARN, null, fieldNotFound$str(), fieldName);
   }

   protected String fieldNotFound$str() {
      return fieldNotFound;
   }

   /**
    * The slots carry explicit indexes, so the second argument prints first and the first argument
    * second.
    */
   private static final String cacheLoaderIgnoringUnexpectedFile = "ISPN000163: FileCacheStore ignored an unexpected file %2$s in path %1$s. The store path should be dedicated!";

   /**
    * With ("/data/store", "junk.tmp") the positional slots give "ignored an unexpected file
    * junk.tmp in path /data/store"; reordering the parameters here would swap them in the output.
    */
   @Override
   public final void cacheLoaderIgnoringUnexpectedFile(Object parentPath, String fileName) {
      log.logf(FQCN, Logger.Level.WARN, null, cacheLoaderIgnoringUnexpectedFile$str(), parentPath, fileName);
   }

   protected String cacheLoaderIgnoringUnexpectedFile$str() {
      return cacheLoaderIgnoringUnexpectedFile;
   }

   private static final String unableToReadVersionId = "ISPN000066: Unable to read version id from first two bytes of stream, barfing.";

   @Override
   public final void unableToReadVersionId() {
      // Logs a fixed ERROR line with nothing attached.
      log.logf(FQCN, Logger.Level.ERROR, null, unableToReadVersionId$str());
   }

   protected String unableToReadVersionId$str() {
      return unableToReadVersionId;
   }

   private static final String cacheRemoveEntryMethodWithoutCacheName = "ISPN021006: Method named '%s' is annotated with CacheRemoveEntry but doesn't specify a cache name";

   @Override
   public final javax.cache.CacheException cacheRemoveEntryMethodWithoutCacheName(String methodName) {
      // Builds a JCache CacheException naming the method, with no cause.
      javax.cache.CacheException result = new javax.cache.CacheException(String.format(cacheRemoveEntryMethodWithoutCacheName$str(), methodName));
      StackTraceElement[] stackTrace = result.getStackTrace();
      result.setStackTrace(Arrays.copyOfRange(stackTrace, 1, stackTrace.length));
      return result;
   }

   protected String cacheRemoveEntryMethodWithoutCacheName$str() {
      return cacheRemoveEntryMethodWithoutCacheName;
   }

   private static final String failedToCloseResource = "ISPN000175: Unexpected error closing resource";

   @Override
   public final void failedToCloseResource(Throwable t) {
      // Logs at WARN with t attached and no slots.
      log.logf(FQCN, Logger.Level.WARN, t, failedToCloseResource$str());
   }

   protected String failedToCloseResource$str() {
      return failedToCloseResource;
   }

   private static final String localIndexingWithSharedCacheLoaderRequiresPreload = "ISPN000191: When indexing locally a cache with shared cache loader, preload must be enabled";

   @Override
   public final void localIndexingWithSharedCacheLoaderRequiresPreload() {
      // Logs at DEBUG, unlike the levels used around it, so the line is dropped unless the
      // category is enabled at DEBUG or finer.
      log.logf(FQCN, Logger.Level.DEBUG, null, localIndexingWithSharedCacheLoaderRequiresPreload$str());
   }

   protected String localIndexingWithSharedCacheLoaderRequiresPreload$str() {
      return localIndexingWithSharedCacheLoaderRequiresPreload;
   }

   private static final String invalidConfigurationIndexingWithoutModule = "ISPN000278: Indexing can only be enabled if infinispan-query.jar is available on your classpath, and this jar has not been detected.";

   @Override
   public final CacheConfigurationException invalidConfigurationIndexingWithoutModule() {
      // Builds a CacheConfigurationException with fixed text and no cause.
      CacheConfigurationException result = new CacheConfigurationException(String.format(invalidConfigurationIndexingWithoutModule$str()));
      StackTraceElement[] stackTrace = result.getStackTrace();
      result.setStackTrace(Arrays.copyOfRange(stackTrace, 1, stackTrace.length));
      return result;
   }

   protected String invalidConfigurationIndexingWithoutModule$str() {
      return invalidConfigurationIndexingWithoutModule;
   }

   private static final String unableToConvertStringPropertyToLong = "ISPN000123: Unable to convert string property [%s] to a long! Using default value of %d";

   @Override
   public final void unableToConvertStringPropertyToLong(String value, long defaultValue) {
      // The long default fills %d, so ("abc", 1000L) reads "Unable to convert string property
      // [abc] to a long! Using default value of 1000".
      log.logf(FQCN, Logger.Level.WARN, null, unableToConvertStringPropertyToLong$str(), value, defaultValue);
   }

   protected String unableToConvertStringPropertyToLong$str() {
      return unableToConvertStringPropertyToLong;
   }

   private static final String tryingToBringOnlineNonexistentSite = "ISPN000205: Trying to bring back an non-existent site (%s)!";

   @Override
   public final void tryingToBringOnlineNonexistentSite(String siteName) {
      // Logs at WARN with the site name as the one slot.
      log.logf(FQCN, Logger.Level.WARN, null, tryingToBringOnlineNonexistentSite$str(), siteName);
   }

   protected String tryingToBringOnlineNonexistentSite$str() {
      return tryingToBringOnlineNonexistentSite;
   }

   private static final String advanceExternalizerTypeClassesUndefined = "ISPN000244: AdvancedExternalizer's getTypeClasses for externalizer %s must return a non-empty set";

   @Override
   public final CacheConfigurationException advanceExternalizerTypeClassesUndefined(String externalizerName) {
      // Builds a CacheConfigurationException naming the externalizer, with no cause.
      CacheConfigurationException result = new CacheConfigurationException(String.format(advanceExternalizerTypeClassesUndefined$str(), externalizerName));
      StackTraceElement[] stackTrace = result.getStackTrace();
      result.setStackTrace(Arrays.copyOfRange(stackTrace, 1, stackTrace.length));
      return result;
   }

   protected String advanceExternalizerTypeClassesUndefined$str() {
      return advanceExternalizerTypeClassesUndefined;
   }

   private static final String couldNotLoadModuleAtUrl = "ISPN000118: Could not load module at URL %s";

   @Override
   public final void couldNotLoadModuleAtUrl(URL url, Exception e) {
      // Logs at WARN with e attached; the URL prints through its toString, the full external form.
      log.logf(FQCN, Logger.Level.WARN, e, couldNotLoadModuleAtUrl$str(), url);
   }

   protected String couldNotLoadModuleAtUrl$str() {
      return couldNotLoadModuleAtUrl;
   }

   private static final String unexpectedErrorReplicating = "ISPN000073: Unexpected error while replicating";

   @Override
   public final void unexpectedErrorReplicating(Throwable t) {
      // Logs at ERROR with t attached and no slots.
      log.logf(FQCN, Logger.Level.ERROR, t, unexpectedErrorReplicating$str());
   }

   protected String unexpectedErrorReplicating$str() {
      return unexpectedErrorReplicating;
   }

   private static final String missingMigrationData = "ISPN000276: Could not find migration data in cache %s";

   @Override
   public final CacheException missingMigrationData(String cacheName) {
      // Builds a CacheException naming the cache, with no cause.
      CacheException result = new CacheException(String.format(missingMigrationData$str(), cacheName));
      StackTraceElement[] stackTrace = result.getStackTrace();
      result.setStackTrace(Arrays.copyOfRange(stackTrace, 1, stackTrace.length));
      return result;
   }

   protected String missingMigrationData$str() {
      return missingMigrationData;
   }

   private static final String failedReplicatingQueue = "ISPN000072: Failed replicating %d elements in replication queue";

   @Override
   public final void failedReplicatingQueue(int elementCount, Throwable t) {
      // Logs at ERROR with t attached; the count fills %d, so 25 reads "Failed replicating 25
      // elements in replication queue".
      log.logf(FQCN, Logger.Level.ERROR, t, failedReplicatingQueue$str(), elementCount);
   }

   protected String failedReplicatingQueue$str() {
      return failedReplicatingQueue;
   }

   private static final String directoryCannotBeCreated = "ISPN000238: Directory %s does not exist and cannot be created!";

   @Override
   public final CacheConfigurationException directoryCannotBeCreated(String path) {
      // Builds a CacheConfigurationException naming the directory path, with no cause.
      CacheConfigurationException result = new CacheConfigurationException(String.format(directoryCannotBeCreated$str(), path));
      StackTraceElement[] stackTrace = result.getStackTrace();
      result.setStackTrace(Arrays.copyOfRange(stackTrace, 1, stackTrace.length));
      return result;
   }

   protected String directoryCannotBeCreated$str() {
      return directoryCannotBeCreated;
   }

   private static final String pushReadInterruptionDueToCacheManagerShutdown = "ISPN000240: Cache manager is shutting down, so type (id=%d) cannot be resolved. Interruption being pushed up.";

   @Override
   public final IOException pushReadInterruptionDueToCacheManagerShutdown(int externalizerId, InterruptedException cause) {
      // Wraps the InterruptedException as the cause of an IOException, so it can leave methods
      // whose signatures declare only IOException; the id fills %d.
      IOException result = new IOException(String.format(pushReadInterruptionDueToCacheManagerShutdown$str(), externalizerId), cause);
      StackTraceElement[] stackTrace = result.getStackTrace();
      result.setStackTrace(Arrays.copyOfRange(stackTrace, 1, stackTrace.length));
      return result;
   }

   protected String pushReadInterruptionDueToCacheManagerShutdown$str() {
      return pushReadInterruptionDueToCacheManagerShutdown;
   }

   private static final String remoteTxAlreadyRegistered = "ISPN000103: A remote transaction with the given id was already registered!!!";

   @Override
   public final void remoteTxAlreadyRegistered() {
      // Logs a fixed ERROR line with nothing attached.
      log.logf(FQCN, Logger.Level.ERROR, null, remoteTxAlreadyRegistered$str());
   }

   protected String remoteTxAlreadyRegistered$str() {
      return remoteTxAlreadyRegistered;
   }

   private static final String errorInstantiatingJGroupsChannelLookup = "ISPN000084: Errors instantiating [%s]! Not using a channel lookup.";

   @Override
   public final void errorInstantiatingJGroupsChannelLookup(String channelLookupClassName, Exception e) {
      // Logs at ERROR with e attached and the class name in the bracketed slot, the counterpart of
      // wrongTypeForJGroupsChannelLookup.
      log.logf(FQCN, Logger.Level.ERROR, e, errorInstantiatingJGroupsChannelLookup$str(), channelLookupClassName);
   }

   protected String errorInstantiatingJGroupsChannelLookup$str() {
      return errorInstantiatingJGroupsChannelLookup;
   }

   private static final String incompatibleType = "ISPN021011: Incompatible cache value types specified, expected %s but %s was specified";

   @Override
   public final ClassCastException incompatibleType(Class type, Class cfgType) {
      // Both Class values print through Class.toString, so (String.class, Integer.class) reads
      // "expected class java.lang.String but class java.lang.Integer was specified".
      ClassCastException result = new ClassCastException(String.format(incompatibleType$str(), type, cfgType));
      StackTraceElement[] stackTrace = result.getStackTrace();
      result.setStackTrace(Arrays.copyOfRange(stackTrace, 1, stackTrace.length));
      return result;
   }

   protected String incompatibleType$str() {
      return incompatibleType;
   }

   private static final String errorExecutingParallelStoreTask = "ISPN000252: Error executing parallel store task";

   @Override
   public final void errorExecutingParallelStoreTask(Throwable t) {
      // Logs at ERROR with t attached and no slots.
      log.logf(FQCN, Logger.Level.ERROR, t, errorExecutingParallelStoreTask$str());
   }

   protected String errorExecutingParallelStoreTask$str() {
      return errorExecutingParallelStoreTask;
   }

   private static final String timeoutWaitingUntilTransactionPrepared = "ISPN000218: Timeout while waiting for the transaction validation. The command will not be processed. Transaction is %s";

   @Override
   public final void timeoutWaitingUntilTransactionPrepared(String globalTransaction) {
      // Logs at INFO; the transaction arrives already as a String and prints unchanged.
      log.logf(FQCN, Logger.Level.INFO, null, timeoutWaitingUntilTransactionPrepared$str(), globalTransaction);
   }

   protected String timeoutWaitingUntilTransactionPrepared$str() {
      return timeoutWaitingUntilTransactionPrepared;
   }

   private static final String cachePutMethodWithMoreThanOneCacheValueParameter = "ISPN021005: Method named '%s' must have only one parameter annotated with @CacheValue";

   @Override
   public final javax.cache.CacheException cachePutMethodWithMoreThanOneCacheValueParameter(String methodName) {
      // Builds a JCache CacheException naming the method, with no cause.
      javax.cache.CacheException result = new javax.cache.CacheException(String.format(cachePutMethodWithMoreThanOneCacheValueParameter$str(), methodName));
      StackTraceElement[] stackTrace = result.getStackTrace();
      result.setStackTrace(Arrays.copyOfRange(stackTrace, 1, stackTrace.length));
      return result;
   }

   protected String cachePutMethodWithMoreThanOneCacheValueParameter$str() {
      return cachePutMethodWithMoreThanOneCacheValueParameter;
   }

   private static final String unfinishedTransactionsRemain = "ISPN000100: Stopping, but there are %s local transactions and %s remote transactions that did not finish in time.";

   @Override
   public final void unfinishedTransactionsRemain(int localTransactions, int remoteTransactions) {
      // Both ints fill %s slots and print as plain decimals, so (2, 5) reads "there are 2 local
      // transactions and 5 remote transactions".
      log.logf(FQCN, Logger.Level.WARN, null, unfinishedTransactionsRemain$str(), localTransactions, remoteTransactions);
   }

   protected String unfinishedTransactionsRemain$str() {
      return unfinishedTransactionsRemain;
   }

   private static final String unableToCreateInterceptor = "ISPN000267: Problems creating interceptor %s";

   @Override
   public final void unableToCreateInterceptor(Class interceptorClass, Exception e) {
      // Logs at WARN with e attached; the interceptor class prints through Class.toString, with
      // its "class " prefix.
      log.logf(FQCN, Logger.Level.WARN, e, unableToCreateInterceptor$str(), interceptorClass);
   }

   protected String unableToCreateInterceptor$str() {
      return unableToCreateInterceptor;
   }

   private static final String suggestCustomInterceptorInheritance = "ISPN000223: Custom interceptor '%s' does not extend BaseCustomInterceptor, which is recommended";

   @Override
   public final void suggestCustomInterceptorInheritance(String interceptorName) {
      // Logs at WARN with the interceptor name as the one slot.
      log.logf(FQCN, Logger.Level.WARN, null, suggestCustomInterceptorInheritance$str(), interceptorName);
   }

   protected String suggestCustomInterceptorInheritance$str() {
      return suggestCustomInterceptorInheritance;
   }

   private static final String unableToApplyPrepare = "ISPN000018: Unable to apply prepare %s";

   @Override
   public final void unableToApplyPrepare(PrepareCommand prepareCommand, Throwable t) {
      // Logs at WARN with t attached and the prepare command's toString in the slot.
      log.logf(FQCN, Logger.Level.WARN, t, unableToApplyPrepare$str(), prepareCommand);
   }

   protected String unableToApplyPrepare$str() {
      return unableToApplyPrepare;
   }

   private static final String unbindingDummyTmFailed = "ISPN000113: Unbinding of DummyTransactionManager failed";

   @Override
   public final void unbindingDummyTmFailed(NamingException e) {
      // Logs at ERROR with the NamingException attached and no slots.
      log.logf(FQCN, Logger.Level.ERROR, e, unbindingDummyTmFailed$str());
   }

   protected String unbindingDummyTmFailed$str() {
      return unbindingDummyTmFailed;
   }

   private static final String errorAsyncStoreNotStopped = "ISPN000259: Async store executor did not stop properly";

   @Override
   public final void errorAsyncStoreNotStopped() {
      // Logs a fixed ERROR line with nothing attached.
      log.logf(FQCN, Logger.Level.ERROR, null, errorAsyncStoreNotStopped$str());
   }

   protected String errorAsyncStoreNotStopped$str() {
      return errorAsyncStoreNotStopped;
   }

   private static final String invalidCacheState = "ISPN000232: Cache is in an invalid state: %s";

   @Override
   public final IllegalStateException invalidCacheState(String cacheState) {
      // Builds an IllegalStateException naming the state, with no cause.
      IllegalStateException result = new IllegalStateException(String.format(invalidCacheState$str(), cacheState));
      StackTraceElement[] stackTrace = result.getStackTrace();
      result.setStackTrace(Arrays.copyOfRange(stackTrace, 1, stackTrace.length));
      return result;
   }

   protected String invalidCacheState$str() {
      return invalidCacheState;
   }

   private static final String numRetriesDeprecated = "ISPN000182: stateRetrieval's 'numRetries' attribute is no longer in use.";

   @Override
   public final void numRetriesDeprecated() {
      // Logs a fixed WARN line with nothing attached.
      log.logf(FQCN, Logger.Level.WARN, null, numRetriesDeprecated$str());
   }

   protected String numRetriesDeprecated$str() {
      return numRetriesDeprecated;
   }

   private static final String unableToInvokeWebsphereStaticGetTmMethod = "ISPN000106: Found WebSphere TransactionManager factory class [%s], but couldn't invoke its static 'getTransactionManager' method";

   @Override
   public final void unableToInvokeWebsphereStaticGetTmMethod(Exception e, String factoryClassName) {
      // The exception is the first parameter but is passed as the attached throwable; only the
      // factory class name fills the bracketed slot.
      log.logf(FQCN, Logger.Level.ERROR, e, unableToInvokeWebsphereStaticGetTmMethod$str(), factoryClassName);
   }

   protected String unableToInvokeWebsphereStaticGetTmMethod$str() {
      return unableToInvokeWebsphereStaticGetTmMethod;
   }

   private static final String failedToInvalidateKeys = "ISPN000147: Error invalidating keys from L1 after rehash";

   @Override
   public final void failedToInvalidateKeys(Exception e) {
      // Logs at ERROR with e attached and no slots.
      log.logf(FQCN, Logger.Level.ERROR, e, failedToInvalidateKeys$str());
   }

   protected String failedToInvalidateKeys$str() {
      return failedToInvalidateKeys;
   }

   private static final String localAndPhysicalAddress = "ISPN000079: Cache local address is %s, physical addresses are %s";

   @Override
   public final void localAndPhysicalAddress(Address localAddress, List physicalAddresses) {
      // Logs at INFO with the local address first and the address list second, the list printing
      // as "[a, b]".
      log.logf(FQCN, Logger.Level.INFO, null, localAndPhysicalAddress$str(), localAddress, physicalAddresses);
   }

   protected String localAndPhysicalAddress$str() {
      return localAndPhysicalAddress;
   }

   private static final String multipleCustomInterceptorPositions = "ISPN000224: Custom interceptor '%s' specifies more than one position";

   @Override
   public final CacheConfigurationException multipleCustomInterceptorPositions(String interceptorName) {
      // Builds a CacheConfigurationException naming the interceptor, with no cause.
      CacheConfigurationException result = new CacheConfigurationException(String.format(multipleCustomInterceptorPositions$str(), interceptorName));
      StackTraceElement[] stackTrace = result.getStackTrace();
      result.setStackTrace(Arrays.copyOfRange(stackTrace, 1, stackTrace.length));
      return result;
   }

   protected String multipleCustomInterceptorPositions$str() {
      return multipleCustomInterceptorPositions;
   }

   private static final String lazyDeserializationDeprecated = "ISPN000140: Lazy deserialization configuration is deprecated, please use storeAsBinary instead";

   @Override
   public final void lazyDeserializationDeprecated() {
      // Logs a fixed WARN line with nothing attached.
      log.logf(FQCN, Logger.Level.WARN, null, lazyDeserializationDeprecated$str());
   }

   protected String lazyDeserializationDeprecated$str() {
      return lazyDeserializationDeprecated;
   }

   private static final String problemPurgingExpired = "ISPN000045: Problems encountered while purging expired";

   @Override
   public final void problemPurgingExpired(Exception e) {
      // Logs at ERROR with e attached and no slots.
      log.logf(FQCN, Logger.Level.ERROR, e, problemPurgingExpired$str());
   }

   protected String problemPurgingExpired$str() {
      return problemPurgingExpired;
   }

   private static final String unexpectedErrorFromResourceManager = "ISPN000110: Unexpected error from resource manager!";

   @Override
   public final void unexpectedErrorFromResourceManager(Throwable t) {
      // Logs at ERROR with t attached and no slots.
      log.logf(FQCN, Logger.Level.ERROR, t, unexpectedErrorFromResourceManager$str());
   }

   protected String unexpectedErrorFromResourceManager$str() {
      return unexpectedErrorFromResourceManager;
   }

   private static final String errorCreatingChannelFromConfigString = "ISPN000087: Error while trying to create a channel using config string: %s";

   @Override
   public final void errorCreatingChannelFromConfigString(String configString) {
      // Logs at ERROR with no throwable parameter; only the configuration string appears.
      log.logf(FQCN, Logger.Level.ERROR, null, errorCreatingChannelFromConfigString$str(), configString);
   }

   protected String errorCreatingChannelFromConfigString$str() {
      return errorCreatingChannelFromConfigString;
   }

   private static final String noAnnotateMethodsFoundInListener = "ISPN000133: Attempted to register listener of class %s, but no valid, public methods annotated with method-level event annotations found! Ignoring listener.";

   @Override
   public final void noAnnotateMethodsFoundInListener(Class listenerClass) {
      // Logs at WARN; the listener class prints through Class.toString.
      log.logf(FQCN, Logger.Level.WARN, null, noAnnotateMethodsFoundInListener$str(), listenerClass);
   }

   protected String noAnnotateMethodsFoundInListener$str() {
      return noAnnotateMethodsFoundInListener;
   }

   private static final String failedToEnlistTransactionXaAdapter = "ISPN000262: Failed to enlist TransactionXaAdapter to transaction";

   @Override
   public final void failedToEnlistTransactionXaAdapter(Throwable t) {
      // Logs at ERROR with t attached and no slots.
      log.logf(FQCN, Logger.Level.ERROR, t, failedToEnlistTransactionXaAdapter$str());
   }

   protected String failedToEnlistTransactionXaAdapter$str() {
      return failedToEnlistTransactionXaAdapter;
   }

   private static final String unexpectedInitialVersion = "ISPN000229: Unexpected initial version type (only NumericVersion instances supported): %s";

   @Override
   public final IllegalArgumentException unexpectedInitialVersion(String versionClassName) {
      // Builds an IllegalArgumentException naming the version class, with no cause.
      IllegalArgumentException result = new IllegalArgumentException(String.format(unexpectedInitialVersion$str(), versionClassName));
      StackTraceElement[] stackTrace = result.getStackTrace();
      result.setStackTrace(Arrays.copyOfRange(stackTrace, 1, stackTrace.length));
      return result;
   }

   protected String unexpectedInitialVersion$str() {
      return unexpectedInitialVersion;
   }

   private static final String invalidConfigurationIndexingWithInvalidation = "ISPN000273: Indexing can not be enabled on caches in Invalidation mode";

   @Override
   public final CacheConfigurationException invalidConfigurationIndexingWithInvalidation() {
      // Builds a CacheConfigurationException with fixed text and no cause.
      CacheConfigurationException result = new CacheConfigurationException(String.format(invalidConfigurationIndexingWithInvalidation$str()));
      StackTraceElement[] stackTrace = result.getStackTrace();
      result.setStackTrace(Arrays.copyOfRange(stackTrace, 1, stackTrace.length));
      return result;
   }

   protected String invalidConfigurationIndexingWithInvalidation$str() {
      return invalidConfigurationIndexingWithInvalidation;
   }

   private static final String stopBeforeDestroyFailed = "ISPN000127: Needed to call stop() before destroying but stop() threw exception. Proceeding to destroy";

   @Override
   public final void stopBeforeDestroyFailed(CacheException e) {
      // Logs at WARN with the imported CacheException attached and no slots.
      log.logf(FQCN, Logger.Level.WARN, e, stopBeforeDestroyFailed$str());
   }

   protected String stopBeforeDestroyFailed$str() {
      return stopBeforeDestroyFailed;
   }

   private static final String alwaysProvideInMemoryStateDeprecated = "ISPN000178: stateRetrieval's 'alwaysProvideInMemoryState' attribute is no longer in use, instead please make sure all instances of this named cache in the cluster have 'fetchInMemoryState' attribute enabled";

   @Override
   public final void alwaysProvideInMemoryStateDeprecated() {
      // Logs a fixed WARN line with nothing attached.
      log.logf(FQCN, Logger.Level.WARN, null, alwaysProvideInMemoryStateDeprecated$str());
   }

   protected String alwaysProvideInMemoryStateDeprecated$str() {
      return alwaysProvideInMemoryStateDeprecated;
   }

   private static final String notStartingEvictionThread = "ISPN000025: wakeUpInterval is <= 0, not starting expired purge thread";

   @Override
   public final void notStartingEvictionThread() {
      // Logs a fixed INFO line with nothing attached.
      log.logf(FQCN, Logger.Level.INFO, null, notStartingEvictionThread$str());
   }

   protected String notStartingEvictionThread$str() {
      return notStartingEvictionThread;
   }

   private static final String receivedClusterView = "ISPN000094: Received new cluster view: %s";

   @Override
   public final void receivedClusterView(View newView) {
      // Logs at INFO with the view's toString, the counterpart of receivedMergedView.
      log.logf(FQCN, Logger.Level.INFO, null, receivedClusterView$str(), newView);
   }

   protected String receivedClusterView$str() {
      return receivedClusterView;
   }

   private static final String evictionWakeUpIntervalDeprecated = "ISPN000176: The 'wakeUpInterval' attribute of the 'eviction' configuration XML element is deprecated. Setting the 'wakeUpInterval' attribute of the 'expiration' configuration XML element to %d instead";

   @Override
   public final void evictionWakeUpIntervalDeprecated(Long wakeUpInterval) {
      // The boxed Long fills %d; a null prints as "null" because the formatter writes "null" for a
      // null argument.
      log.logf(FQCN, Logger.Level.WARN, null, evictionWakeUpIntervalDeprecated$str(), wakeUpInterval);
   }

   protected String evictionWakeUpIntervalDeprecated$str() {
      return evictionWakeUpIntervalDeprecated;
   }

   private static final String failedToRecoverClusterState = "ISPN000196: Failed to recover cluster state after the current node became the coordinator";

   @Override
   public final void failedToRecoverClusterState(Throwable t) {
      // Logs at ERROR with t attached and no slots.
      log.logf(FQCN, Logger.Level.ERROR, t, failedToRecoverClusterState$str());
   }

   protected String failedToRecoverClusterState$str() {
      return failedToRecoverClusterState;
   }

   private static final String unsafeTypedCacheRequest = "ISPN021012: Cache %s was defined with specific types Cache<%s, %s> in which case CacheManager.getCache(String, Class, Class) must be used";

   @Override
   public final IllegalArgumentException unsafeTypedCacheRequest(String cacheName, Class keyType, Class valueType) {
      // Three slots: ("people", String.class, Integer.class) reads "Cache people was defined with
      // specific types Cache<class java.lang.String, class java.lang.Integer>".
      IllegalArgumentException result = new IllegalArgumentException(String.format(unsafeTypedCacheRequest$str(), cacheName, keyType, valueType));
      StackTraceElement[] stackTrace = result.getStackTrace();
      result.setStackTrace(Arrays.copyOfRange(stackTrace, 1, stackTrace.length));
      return result;
   }

   protected String unsafeTypedCacheRequest$str() {
      return unsafeTypedCacheRequest;
   }

   private static final String interruptedWaitingForCoordinator = "ISPN000089: getCoordinator(): Interrupted while waiting for members to be set";

   @Override
   public final void interruptedWaitingForCoordinator(InterruptedException e) {
      // Logs at ERROR with the InterruptedException attached and no slots.
      log.logf(FQCN, Logger.Level.ERROR, e, interruptedWaitingForCoordinator$str());
   }

   protected String interruptedWaitingForCoordinator$str() {
      return interruptedWaitingForCoordinator;
   }

   private static final String retryWaitTimeIncreaseFactorDeprecated = "ISPN000183: stateRetrieval's 'retryWaitTimeIncreaseFactor' attribute is no longer in use.";

   @Override
   public final void retryWaitTimeIncreaseFactorDeprecated() {
      // Logs a fixed WARN line with nothing attached.
      log.logf(FQCN, Logger.Level.WARN, null, retryWaitTimeIncreaseFactorDeprecated$str());
   }

   protected String retryWaitTimeIncreaseFactorDeprecated$str() {
      return retryWaitTimeIncreaseFactorDeprecated;
   }

   private static final String problemApplyingStateForKey = "ISPN000016: Problem %s encountered when applying state for key %s!";

   @Override
   public final void problemApplyingStateForKey(String problem, Object key, Throwable t) {
      // Logs at WARN with t attached; the problem text comes first and the key's toString second.
      log.logf(FQCN, Logger.Level.WARN, t, problemApplyingStateForKey$str(), problem, key);
   }

   protected String problemApplyingStateForKey$str() {
      return problemApplyingStateForKey;
   }

   private static final String couldNotExecuteCancellationLocally = "ISPN000206: Could not execute cancelation command locally %s";

   @Override
   public final void couldNotExecuteCancellationLocally(String message) {
      // Logs at WARN with the message string as the one slot.
      log.logf(FQCN, Logger.Level.WARN, null, couldNotExecuteCancellationLocally$str(), message);
   }

   protected String couldNotExecuteCancellationLocally$str() {
      return couldNotExecuteCancellationLocally;
   }

   private static final String unknownResponsesFromRemoteCache = "ISPN000046: Unknown responses from remote cache: %s";

   @Override
   public final void unknownResponsesFromRemoteCache(Collection responses) {
      // Logs at ERROR with no throwable; the response collection prints through toString.
      log.logf(FQCN, Logger.Level.ERROR, null, unknownResponsesFromRemoteCache$str(), responses);
   }

   protected String unknownResponsesFromRemoteCache$str() {
      return unknownResponsesFromRemoteCache;
   }

   private static final String parserRootElementAlreadyRegistered = "ISPN000234: Root element for %s already registered in ParserRegistry";

   @Override
   public final IllegalArgumentException parserRootElementAlreadyRegistered(QName rootElement) {
      // The QName prints through QName.toString, which is "{namespaceURI}localPart", or just the
      // local part when the namespace is empty.
      IllegalArgumentException result = new IllegalArgumentException(String.format(parserRootElementAlreadyRegistered$str(), rootElement));
      StackTraceElement[] stackTrace = result.getStackTrace();
      result.setStackTrace(Arrays.copyOfRange(stackTrace, 1, stackTrace.length));
      return result;
   }

   protected String parserRootElementAlreadyRegistered$str() {
      return parserRootElementAlreadyRegistered;
   }

   /**
    * The trailing space in this pattern is kept in the output.
    */
   private static final String localExecutionFailed = "ISPN000007: Failed local execution ";

   @Override
   public final void localExecutionFailed(Throwable t) {
      // Logs at WARN with t attached and no slots.
      log.logf(FQCN, Logger.Level.WARN, t, localExecutionFailed$str());
   }

   protected String localExecutionFailed$str() {
      return localExecutionFailed;
   }

   private static final String deprecatedLoaderAsStoreConfiguration = "ISPN000190: Use of the 'loader' element to configure a store is deprecated, please use the 'store' element instead";

   @Override
   public final void deprecatedLoaderAsStoreConfiguration() {
      // Logs a fixed WARN line with nothing attached.
      log.logf(FQCN, Logger.Level.WARN, null, deprecatedLoaderAsStoreConfiguration$str());
   }

   protected String deprecatedLoaderAsStoreConfiguration$str() {
      return deprecatedLoaderAsStoreConfiguration;
   }

   private static final String persistenceWithoutCacheLoaderInterceptor = "ISPN000274: Persistence enabled without any CacheLoaderInterceptor in InterceptorChain!";

   @Override
   public final void persistenceWithoutCacheLoaderInterceptor() {
      // Logs a fixed ERROR line with nothing attached.
      log.logf(FQCN, Logger.Level.ERROR, null, persistenceWithoutCacheLoaderInterceptor$str());
   }

   protected String persistenceWithoutCacheLoaderInterceptor$str() {
      return persistenceWithoutCacheLoaderInterceptor;
   }

   private static final String unexpectedErrorInAsyncProcessor = "ISPN000051: Unexpected error";

   @Override
   public final void unexpectedErrorInAsyncProcessor(Throwable t) {
      // Logs at ERROR with t attached; the text is generic, so the throwable carries the detail.
      log.logf(FQCN, Logger.Level.ERROR, t, unexpectedErrorInAsyncProcessor$str());
   }

   protected String unexpectedErrorInAsyncProcessor$str() {
      return unexpectedErrorInAsyncProcessor;
   }

   private static final String foreignExternalizerUsingNegativeId = "ISPN000247: Foreign %s externalizer is using a negative id(%d). Only positive id values are allowed.";

   @Override
   public final CacheConfigurationException foreignExternalizerUsingNegativeId(AdvancedExternalizer externalizer, int externalizerId) {
      // Two slots, the externalizer's toString and the id in %d, so an id of -3 reads "is using a
      // negative id(-3)"; the sign is not checked here.
      CacheConfigurationException result = new CacheConfigurationException(String.format(foreignExternalizerUsingNegativeId$str(), externalizer, externalizerId));
      StackTraceElement[] stackTrace = result.getStackTrace();
      result.setStackTrace(Arrays.copyOfRange(stackTrace, 1, stackTrace.length));
      return result;
   }

   protected String foreignExternalizerUsingNegativeId$str() {
      return foreignExternalizerUsingNegativeId;
   }

   /**
    * The suffix 0 separates this pattern from the three-parameter overload's, whose field ends in
    * 2, matching each pattern's count of format arguments.
    */
   private static final String unableToResetGlobalComponentRegistryAfterRestart0 = "ISPN000265: Unable to reset GlobalComponentRegistry after a failed restart!";

   @Override
   public final void unableToResetGlobalComponentRegistryAfterRestart(Exception e) {
      // Logs at WARN with e attached and no slots.
      log.logf(FQCN, Logger.Level.WARN, e, unableToResetGlobalComponentRegistryAfterRestart0$str());
   }

   protected String unableToResetGlobalComponentRegistryAfterRestart0$str() {
      return unableToResetGlobalComponentRegistryAfterRestart0;
   }

   private static final String unableToLockToInvalidate = "ISPN000135: Could not lock key %s in order to invalidate from L1 at node %s, skipping....";

   @Override
   public final void unableToLockToInvalidate(Object key, Address node) {
      // Logs at WARN with no throwable; the key's toString comes first and the node second.
      log.logf(FQCN, Logger.Level.WARN, null, unableToLockToInvalidate$str(), key, node);
   }

   protected String unableToLockToInvalidate$str() {
      return unableToLockToInvalidate;
   }

   private static final String propertyCouldNotBeReplaced = "ISPN000003: Property %s could not be replaced as intended!";

   @Override
   public final void propertyCouldNotBeReplaced(String propertyName) {
      // Logs at WARN with the property name as the one slot.
      log.logf(FQCN, Logger.Level.WARN, null, propertyCouldNotBeReplaced$str(), propertyName);
   }

   protected String propertyCouldNotBeReplaced$str() {
      return propertyCouldNotBeReplaced;
   }

   private static final String cannotRespondToRollback = "ISPN000203: The rollback request for tx %s cannot be processed by the cache %s as this cache is not transactional!";

   @Override
   public final void cannotRespondToRollback(GlobalTransaction globalTransaction, String cacheName) {
      // Logs at WARN with the transaction first and the cache name second, as in
      // cannotRespondToCommit.
      log.logf(FQCN, Logger.Level.WARN, null, cannotRespondToRollback$str(), globalTransaction, cacheName);
   }

   protected String cannotRespondToRollback$str() {
      return cannotRespondToRollback;
   }

   private static final String errorReadingConfiguration = "ISPN000174: Unexpected error reading configuration";

   @Override
   public final void errorReadingConfiguration(Exception e) {
      // Logs at WARN with e attached and no slots.
      log.logf(FQCN, Logger.Level.WARN, e, errorReadingConfiguration$str());
   }

   protected String errorReadingConfiguration$str() {
      return errorReadingConfiguration;
   }

   private static final String maxProgressingLogWritesDeprecated = "ISPN000181: stateRetrieval's 'maxProgressingLogWrites' attribute is no longer in use.";

   @Override
   public final void maxProgressingLogWritesDeprecated() {
      // Logs a fixed WARN line with nothing attached.
      log.logf(FQCN, Logger.Level.WARN, null, maxProgressingLogWritesDeprecated$str());
   }

   protected String maxProgressingLogWritesDeprecated$str() {
      return maxProgressingLogWritesDeprecated;
   }

   private static final String incompatibleLoaderConfiguration = "ISPN000250: Invalid configuration, expecting '%s' got '%s' instead";

   @Override
   public final CacheConfigurationException incompatibleLoaderConfiguration(String expected, String actual) {
      // Expected comes before actual, so ("file", "jdbc") reads "Invalid configuration, expecting
      // 'file' got 'jdbc' instead".
      CacheConfigurationException result = new CacheConfigurationException(String.format(incompatibleLoaderConfiguration$str(), expected, actual));
      StackTraceElement[] stackTrace = result.getStackTrace();
      result.setStackTrace(Arrays.copyOfRange(stackTrace, 1, stackTrace.length));
      return result;
   }

   protected String incompatibleLoaderConfiguration$str() {
      return incompatibleLoaderConfiguration;
   }

   private static final String errorCreatingChannelFromConfigFile = "ISPN000085: Error while trying to create a channel using config files: %s";

   @Override
   public final void errorCreatingChannelFromConfigFile(String configFile) {
      // Logs at ERROR with no throwable parameter; only the file setting appears.
      log.logf(FQCN, Logger.Level.ERROR, null, errorCreatingChannelFromConfigFile$str(), configFile);
   }

   protected String errorCreatingChannelFromConfigFile$str() {
      return errorCreatingChannelFromConfigFile;
   }

   private static final String segmentsRequestedByNodeWithOlderTopology = "ISPN000212: Segments were requested by node %s with topology %d, older than the local topology (%d)";

   @Override
   public final void segmentsRequestedByNodeWithOlderTopology(Address node, int requestTopologyId, int localTopologyId) {
      // Prints both topology ids as given, without comparing them: (nodeB, 7, 9) reads "Segments
      // were requested by node nodeB with topology 7, older than the local topology (9)".
      log.logf(FQCN, Logger.Level.WARN, null, segmentsRequestedByNodeWithOlderTopology$str(), node, requestTopologyId, localTopologyId);
   }

   protected String segmentsRequestedByNodeWithOlderTopology$str() {
      return segmentsRequestedByNodeWithOlderTopology;
   }

   private static final String errorDoingRemoteCall = "ISPN000047: Error while doing remote call";

   @Override
   public final void errorDoingRemoteCall(Exception e) {
      // Logs at ERROR with e attached and no slots.
      log.logf(FQCN, Logger.Level.ERROR, e, errorDoingRemoteCall$str());
   }

   protected String errorDoingRemoteCall$str() {
      return errorDoingRemoteCall;
   }

   private static final String transactionsRequestedByNodeWithOlderTopology = "ISPN000211: Transactions were requested by node %s with topology %d, older than the local topology (%d)";

   @Override
   public final void transactionsRequestedByNodeWithOlderTopology(Address node, int requestTopologyId, int localTopologyId) {
      // Same shape as the segment variant above: node, requesting topology id, local topology id,
      // each printed as given.
      log.logf(FQCN, Logger.Level.WARN, null, transactionsRequestedByNodeWithOlderTopology$str(), node, requestTopologyId, localTopologyId);
   }

   protected String transactionsRequestedByNodeWithOlderTopology$str() {
      return transactionsRequestedByNodeWithOlderTopology;
   }

   private static final String warnExceptionRemovingRecovery = "ISPN000272: Exception removing recovery information";

   @Override
   public final void warnExceptionRemovingRecovery(Exception e) {
      // Logs at WARN with e attached and no slots.
      log.logf(FQCN, Logger.Level.WARN, e, warnExceptionRemovingRecovery$str());
   }

   protected String warnExceptionRemovingRecovery$str() {
      return warnExceptionRemovingRecovery;
   }

   private static final String fallingBackToDummyTm = "ISPN000104: Falling back to DummyTransactionManager from Infinispan";

   @Override
   public final void fallingBackToDummyTm() {
      // Logs a fixed WARN line with nothing attached.
      log.logf(FQCN, Logger.Level.WARN, null, fallingBackToDummyTm$str());
   }

   protected String fallingBackToDummyTm$str() {
      return fallingBackToDummyTm;
   }

   private static final String unableToPassivateEntry = "ISPN000028: Unable to passivate entry under %s";

   @Override
   public final void unableToPassivateEntry(Object key, Exception e) {
      // Logs at WARN with e attached and the key's toString in the slot.
      log.logf(FQCN, Logger.Level.WARN, e, unableToPassivateEntry$str(), key);
   }

   protected String unableToPassivateEntry$str() {
      return unableToPassivateEntry;
   }

   private static final String cacheRemoveAllMethodWithoutCacheName = "ISPN021007: Method named '%s' is annotated with CacheRemoveAll but doesn't specify a cache name";

   @Override
   public final javax.cache.CacheException cacheRemoveAllMethodWithoutCacheName(String methodName) {
      // Builds a JCache CacheException naming the method, with no cause.
      javax.cache.CacheException result = new javax.cache.CacheException(String.format(cacheRemoveAllMethodWithoutCacheName$str(), methodName));
      StackTraceElement[] stackTrace = result.getStackTrace();
      result.setStackTrace(Arrays.copyOfRange(stackTrace, 1, stackTrace.length));
      return result;
   }

   protected String cacheRemoveAllMethodWithoutCacheName$str() {
      return cacheRemoveAllMethodWithoutCacheName;
   }

   private static final String unableToRollbackGlobalTx = "ISPN000102: Unable to roll back global transaction %s";

   @Override
   public final void unableToRollbackGlobalTx(GlobalTransaction globalTransaction, Throwable t) {
      // Logs at WARN with t attached and the global transaction's toString in the slot.
      log.logf(FQCN, Logger.Level.WARN, t, unableToRollbackGlobalTx$str(), globalTransaction);
   }

   protected String unableToRollbackGlobalTx$str() {
      return unableToRollbackGlobalTx;
   }

   private static final String problemsUnregisteringMBeans = "ISPN000032: Problems un-registering MBeans";

   @Override
   public final void problemsUnregisteringMBeans(Exception e) {
      // Logs at WARN with e attached and no slots.
      log.logf(FQCN, Logger.Level.WARN, e, problemsUnregisteringMBeans$str());
   }

   protected String problemsUnregisteringMBeans$str() {
      return problemsUnregisteringMBeans;
   }

   private static final String cacheViewRollbackIdMismatch = "ISPN000164: Rolling back to cache view %d, but last committed view is %d";

   @Override
   public final void cacheViewRollbackIdMismatch(int rollbackViewId, int committedViewId) {
      // Both ids fill %d, so (4, 6) reads "Rolling back to cache view 4, but last committed view
      // is 6".
      log.logf(FQCN, Logger.Level.ERROR, null, cacheViewRollbackIdMismatch$str(), rollbackViewId, committedViewId);
   }

   protected String cacheViewRollbackIdMismatch$str() {
      return cacheViewRollbackIdMismatch;
   }

   private static final String failedToUpdateAttribute = "ISPN000037: Failed to update attribute name %s with value %s";

   @Override
   public final void failedToUpdateAttribute(String attributeName, Object value) {
      // Logs at WARN with no throwable; the name and the value's toString fill the slots.
      log.logf(FQCN, Logger.Level.WARN, null, failedToUpdateAttribute$str(), attributeName, value);
   }

   protected String failedToUpdateAttribute$str() {
      return failedToUpdateAttribute;
   }

   private static final String passivatedEntries = "ISPN000030: Passivated %d entries in %s";

   @Override
   public final void passivatedEntries(int entryCount, String duration) {
      // The count fills %d and the duration arrives already formatted, so (120, "35 ms") reads
      // "Passivated 120 entries in 35 ms".
      log.logf(FQCN, Logger.Level.INFO, null, passivatedEntries$str(), entryCount, duration);
   }

   protected String passivatedEntries$str() {
      return passivatedEntries;
   }

   private static final String keyDoesNotMapToLocalNode = "ISPN000143: Received a key that doesn't map to this node: %s, mapped to %s";

   @Override
   public final void keyDoesNotMapToLocalNode(Object key, Collection owners) {
      // Logs at WARN with no throwable; the key comes first and the owner collection second.
      log.logf(FQCN, Logger.Level.WARN, null, keyDoesNotMapToLocalNode$str(), key, owners);
   }

   protected String keyDoesNotMapToLocalNode$str() {
      return keyDoesNotMapToLocalNode;
   }

   private static final String asyncStoreShutdownTimeoutTooHigh = "ISPN000142: The async store shutdown timeout (%d ms) is too high compared to cache stop timeout (%d ms), so instead using %d ms for async store stop wait";

   @Override
   public final void asyncStoreShutdownTimeoutTooHigh(long configuredAsyncStopTimeout, long cacheStopTimeout, long asyncStopTimeout) {
      // All three longs fill %d slots; the third value is supplied by the caller, not computed
      // here, so (60000, 30000, 30000) prints exactly those numbers.
      log.logf(FQCN, Logger.Level.WARN, null, asyncStoreShutdownTimeoutTooHigh$str(), configuredAsyncStopTimeout, cacheStopTimeout, asyncStopTimeout);
   }

   protected String asyncStoreShutdownTimeoutTooHigh$str() {
      return asyncStoreShutdownTimeoutTooHigh;
   }

   private static final String errorProcessing2pcCommitCommand = "ISPN000188: Error while processing a commit in a two-phase transaction";

   @Override
   public final void errorProcessing2pcCommitCommand(Throwable t) {
      // Logs at ERROR with t attached and no slots.
      log.logf(FQCN, Logger.Level.ERROR, t, errorProcessing2pcCommitCommand$str());
   }

   protected String errorProcessing2pcCommitCommand$str() {
      return errorProcessing2pcCommitCommand;
   }

   private static final String unableToResetGlobalComponentRegistryAfterRestart2 = "ISPN000266: Unable to reset GlobalComponentRegistry after a failed restart due to an exception of type %s with message %s. Use DEBUG level logging for full exception details.";

   @Override
   public final void unableToResetGlobalComponentRegistryAfterRestart(String exceptionType, String exceptionMessage, Exception e) {
      // Logs at WARN with e attached and two slots, the exception type then its message.
      log.logf(FQCN, Logger.Level.WARN, e, unableToResetGlobalComponentRegistryAfterRestart2$str(), exceptionType, exceptionMessage);
   }

   protected String unableToResetGlobalComponentRegistryAfterRestart2$str() {
      return unableToResetGlobalComponentRegistryAfterRestart2;
   }

   private static final String abortingJoin = "ISPN000130: Caught exception! Aborting join.";

   @Override
   public final void abortingJoin(Exception e) {
      // Logs at ERROR with e attached and no slots.
      log.logf(FQCN, Logger.Level.ERROR, e, abortingJoin$str());
   }

   protected String abortingJoin$str() {
      return abortingJoin;
   }

   private static final String shutdownHandlingCommand = "ISPN000219: Shutdown while handling command %s";

   @Override
   public final void shutdownHandlingCommand(ReplicableCommand command) {
      // Logs at WARN with the command's toString and no throwable.
      log.logf(FQCN, Logger.Level.WARN, null, shutdownHandlingCommand$str(), command);
   }

   protected String shutdownHandlingCommand$str() {
      return shutdownHandlingCommand;
   }

   private static final String unableToUnregisterMBeanWithPattern = "ISPN000033: Unable to unregister Cache MBeans with pattern %s";

   @Override
   public final void unableToUnregisterMBeanWithPattern(String pattern, MBeanRegistrationException e) {
      // Logs at WARN with the MBeanRegistrationException attached and the pattern text in the
      // slot.
      log.logf(FQCN, Logger.Level.WARN, e, unableToUnregisterMBeanWithPattern$str(), pattern);
   }

   protected String unableToUnregisterMBeanWithPattern$str() {
      return unableToUnregisterMBeanWithPattern;
   }

   private static final String readManagedAttributeAlreadyPresent = "ISPN000040: Not adding annotated method %s since we already have read attribute";

   @Override
   public final void readManagedAttributeAlreadyPresent(Method method) {
      // Logs at WARN; the method prints through Method.toString.
      log.logf(FQCN, Logger.Level.WARN, null, readManagedAttributeAlreadyPresent$str(), method);
   }

   protected String readManagedAttributeAlreadyPresent$str() {
      return readManagedAttributeAlreadyPresent;
   }

   /**
    * Indexed slots print the keys first, then the transaction, then the node, so the order differs
    * from the parameter order.
    */
   private static final String unableToUnlockRebalancedKeys = "ISPN000154: Unable to unlock keys %2$s for transaction %1$s after they were rebalanced off node %3$s";

   @Override
   public final void unableToUnlockRebalancedKeys(GlobalTransaction globalTransaction, List keys, Address self, Throwable t) {
      // With (gtx, [k1, k2], nodeA) the output reads "Unable to unlock keys [k1, k2] for
      // transaction gtx after they were rebalanced off node nodeA"; t is attached at ERROR.
      log.logf(FQCN, Logger.Level.ERROR, t, unableToUnlockRebalancedKeys$str(), globalTransaction, keys, self);
   }

   protected String unableToUnlockRebalancedKeys$str() {
      return unableToUnlockRebalancedKeys;
   }

   private static final String failedOutBoundTransferExecution = "ISPN000261: Failed to execute outbound transfer";

   @Override
   public final void failedOutBoundTransferExecution(Throwable t) {
      // Logs at ERROR with t attached and no slots.
      log.logf(FQCN, Logger.Level.ERROR, t, failedOutBoundTransferExecution$str());
   }

   protected String failedOutBoundTransferExecution$str() {
      return failedOutBoundTransferExecution;
   }

   private static final String unableToConvertStringPropertyToInt = "ISPN000122: Unable to convert string property [%s] to an int! Using default value of %d";

   @Override
   public final void unableToConvertStringPropertyToInt(String value, int defaultValue) {
      // The int default fills %d, so ("x", 8) reads "Unable to convert string property [x] to an
      // int! Using default value of 8".
      log.logf(FQCN, Logger.Level.WARN, null, unableToConvertStringPropertyToInt$str(), value, defaultValue);
   }

   protected String unableToConvertStringPropertyToInt$str() {
      return unableToConvertStringPropertyToInt;
   }

   private static final String unableToUnwrapProviderImplementation = "ISPN021009: The provider implementation cannot be unwrapped to '%s'";

   @Override
   public final IllegalArgumentException unableToUnwrapProviderImplementation(Class type) {
      // The requested type prints through Class.toString inside single quotes, so the slot reads
      // 'class a.B'.
      IllegalArgumentException result = new IllegalArgumentException(String.format(unableToUnwrapProviderImplementation$str(), type));
      StackTraceElement[] stackTrace = result.getStackTrace();
      result.setStackTrace(Arrays.copyOfRange(stackTrace, 1, stackTrace.length));
      return result;
   }

   protected String unableToUnwrapProviderImplementation$str() {
      return unableToUnwrapProviderImplementation;
   }

   private static final String couldNotResolveConfigurationSchema = "ISPN000139: Infinispan configuration schema could not be resolved locally nor fetched from URL. Local path=%s, schema path=%s, schema URL=%s";

   @Override
   public final void couldNotResolveConfigurationSchema(String localPath, String schemaPath, String schemaUrl) {
      // Logs at WARN with three slots in order: local path, schema path, schema URL.
      log.logf(FQCN, Logger.Level.WARN, null, couldNotResolveConfigurationSchema$str(), localPath, schemaPath, schemaUrl);
   }

   protected String couldNotResolveConfigurationSchema$str() {
      return couldNotResolveConfigurationSchema;
   }

   private static final String failedLoadingKeysFromCacheStore = "ISPN000194: Failed loading keys from cache store";

   @Override
   public final void failedLoadingKeysFromCacheStore(Exception e) {
      // Logs at WARN with e attached and no slots.
      log.logf(FQCN, Logger.Level.WARN, e, failedLoadingKeysFromCacheStore$str());
   }

   protected String failedLoadingKeysFromCacheStore$str() {
      return failedLoadingKeysFromCacheStore;
   }

   private static final String warnGridFSMetadataCacheRequiresSync = "ISPN000269: Cache used for Grid metadata should be synchronous.";

   @Override
   public final void warnGridFSMetadataCacheRequiresSync() {
      // Logs a fixed WARN line with nothing attached.
      log.logf(FQCN, Logger.Level.WARN, null, warnGridFSMetadataCacheRequiresSync$str());
   }

   protected String warnGridFSMetadataCacheRequiresSync$str() {
      return warnGridFSMetadataCacheRequiresSync;
   }

   private static final String mbeansSuccessfullyRegistered = "ISPN000031: MBeans were successfully registered to the platform MBean server.";

   @Override
   public final void mbeansSuccessfullyRegistered() {
      // Logs a fixed INFO line with nothing attached.
      log.logf(FQCN, Logger.Level.INFO, null, mbeansSuccessfullyRegistered$str());
   }

   protected String mbeansSuccessfullyRegistered$str() {
      return mbeansSuccessfullyRegistered;
   }

   private static final String unableToRollbackEvictionsDuringPrepare = "ISPN000268: Unable to broadcast evicts as a part of the prepare phase. Rolling back.";

   @Override
   public final void unableToRollbackEvictionsDuringPrepare(Throwable t) {
      // Logs at WARN with t attached and no slots.
      log.logf(FQCN, Logger.Level.WARN, t, unableToRollbackEvictionsDuringPrepare$str());
   }

   protected String unableToRollbackEvictionsDuringPrepare$str() {
      return unableToRollbackEvictionsDuringPrepare;
   }

   private static final String failedToRetrieveTransactionsForSegments = "ISPN000209: Failed to retrieve transactions for segments %s of cache %s from node %s (node will not be retried)";

   @Override
   public final void failedToRetrieveTransactionsForSegments(Collection segments, String cacheName, Address source, Exception e) {
      // Same layout as failedToRequestSegments, but the parameter is typed Exception and is
      // attached at WARN.
      log.logf(FQCN, Logger.Level.WARN, e, failedToRetrieveTransactionsForSegments$str(), segments, cacheName, source);
   }

   protected String failedToRetrieveTransactionsForSegments$str() {
      return failedToRetrieveTransactionsForSegments;
   }

   private static final String initialRetryWaitTimeDeprecated = "ISPN000179: stateRetrieval's 'initialRetryWaitTime' attribute is no longer in use.";

   @Override
   public final void initialRetryWaitTimeDeprecated() {
      // Logs a fixed WARN line with nothing attached.
      log.logf(FQCN, Logger.Level.WARN, null, initialRetryWaitTimeDeprecated$str());
   }

   protected String initialRetryWaitTimeDeprecated$str() {
      return initialRetryWaitTimeDeprecated;
   }

   private static final String randomCacheModeSynonymsDeprecated = "ISPN000177: %s has been deprecated as a synonym for %s. Use one of %s instead";

   @Override
   public final void randomCacheModeSynonymsDeprecated(String candidate, String mode, List synonyms) {
      // Three slots: ("REPL", "REPL_SYNC", [REPLICATED]) reads "REPL has been deprecated as a
      // synonym for REPL_SYNC. Use one of [REPLICATED] instead".
      log.logf(FQCN, Logger.Level.WARN, null, randomCacheModeSynonymsDeprecated$str(), candidate, mode, synonyms);
   }

   protected String randomCacheModeSynonymsDeprecated$str() {
      return randomCacheModeSynonymsDeprecated;
   }

   private static final String exceptionInvokingListener = "ISPN000280: Caught exception [%s] while invoking method [%s] on listener instance: %s";

   @Override
   public final CacheListenerException exceptionInvokingListener(String exceptionName, Method method, Object target, Throwable cause) {
      // Builds a CacheListenerException from the exception name, the method and the target, with
      // cause chained, so the original failure stays reachable.
      CacheListenerException result = new CacheListenerException(String.format(exceptionInvokingListener$str(), exceptionName, method, target), cause);
      StackTraceElement[] stackTrace = result.getStackTrace();
      result.setStackTrace(Arrays.copyOfRange(stackTrace, 1, stackTrace.length));
      return result;
   }

   protected String exceptionInvokingListener$str() {
      return exceptionInvokingListener;
   }

   private static final String cachePutMethodWithoutCacheValueParameter = "ISPN021004: Method named '%s' must have at least one parameter annotated with @CacheValue";

   @Override
   public final javax.cache.CacheException cachePutMethodWithoutCacheValueParameter(String methodName) {
      // Builds a JCache CacheException naming the method, with no cause.
      javax.cache.CacheException result = new javax.cache.CacheException(String.format(cachePutMethodWithoutCacheValueParameter$str(), methodName));
      StackTraceElement[] stackTrace = result.getStackTrace();
      result.setStackTrace(Arrays.copyOfRange(stackTrace, 1, stackTrace.length));
      return result;
   }

   protected String cachePutMethodWithoutCacheValueParameter$str() {
      return cachePutMethodWithoutCacheValueParameter;
   }

   private static final String failedToCallStopAfterFailure = "ISPN000126: Attempted to stop() from FAILED state, but caught exception; try calling destroy()";

   @Override
   public final void failedToCallStopAfterFailure(Throwable t) {
      // Logs at WARN with t attached and no slots.
      log.logf(FQCN, Logger.Level.WARN, t, failedToCallStopAfterFailure$str());
   }

   protected String failedToCallStopAfterFailure$str() {
      return failedToCallStopAfterFailure;
   }

   private static final String parserDoesNotDeclareNamespaces = "ISPN000235: Configuration parser %s does not declare any Namespace annotations";

   @Override
   public final CacheConfigurationException parserDoesNotDeclareNamespaces(String parserName) {
      // Builds a CacheConfigurationException naming the parser, with no cause.
      CacheConfigurationException result = new CacheConfigurationException(String.format(parserDoesNotDeclareNamespaces$str(), parserName));
      StackTraceElement[] stackTrace = result.getStackTrace();
      result.setStackTrace(Arrays.copyOfRange(stackTrace, 1, stackTrace.length));
      return result;
   }

   protected String parserDoesNotDeclareNamespaces$str() {
      return parserDoesNotDeclareNamespaces;
   }

   private static final String recoveryIgnored = "ISPN000115: Recovery call will be ignored as recovery is disabled. More on recovery: http://community.jboss.org/docs/DOC-16646";

   @Override
   public final void recoveryIgnored() {
      // Logs a fixed WARN line with nothing attached; the reference inside the text is part of the
      // pattern, not an argument.
      log.logf(FQCN, Logger.Level.WARN, null, recoveryIgnored$str());
   }

   protected String recoveryIgnored$str() {
      return recoveryIgnored;
   }

   private static final String unableToRemoveEntryAfterActivation = "ISPN000214: Unable to remove entry under %s from cache store after activation";

   @Override
   public final void unableToRemoveEntryAfterActivation(Object key, Exception e) {
      // Logs at WARN with e attached and the key's toString in the slot.
      log.logf(FQCN, Logger.Level.WARN, e, unableToRemoveEntryAfterActivation$str(), key);
   }

   protected String unableToRemoveEntryAfterActivation$str() {
      return unableToRemoveEntryAfterActivation;
   }

   private static final String beforeCompletionFailed = "ISPN000109: beforeCompletion() failed for %s";

   @Override
   public final void beforeCompletionFailed(Synchronization synchronization, Throwable t) {
      // Logs at ERROR with t attached and the Synchronization's toString, the counterpart of
      // afterCompletionFailed.
      log.logf(FQCN, Logger.Level.ERROR, t, beforeCompletionFailed$str(), synchronization);
   }

   protected String beforeCompletionFailed$str() {
      return beforeCompletionFailed;
   }

   private static final String internalExternalizerIdLimitExceeded = "ISPN000246: Internal %s externalizer is using an id(%d) that exceeded the limit. It needs to be smaller than %d";

   @Override
   public final CacheConfigurationException internalExternalizerIdLimitExceeded(AdvancedExternalizer externalizer, int externalizerId, int maxId) {
      // Three slots with both numbers in %d; the limit is not checked here, so (ext, 300, 256)
      // prints "using an id(300) that exceeded the limit. It needs to be smaller than 256".
      CacheConfigurationException result = new CacheConfigurationException(String.format(internalExternalizerIdLimitExceeded$str(), externalizer, externalizerId, maxId));
      StackTraceElement[] stackTrace = result.getStackTrace();
      result.setStackTrace(Arrays.copyOfRange(stackTrace, 1, stackTrace.length));
      return result;
   }

   protected String internalExternalizerIdLimitExceeded$str() {
      return internalExternalizerIdLimitExceeded;
   }

   private static final String unableToRegisterCacheManagerMBeans = "ISPN000200: Unable to register MBeans for cache manager";

   @Override
   public final void unableToRegisterCacheManagerMBeans() {
      // Logs a fixed INFO line with nothing attached.
      log.logf(FQCN, Logger.Level.INFO, null, unableToRegisterCacheManagerMBeans$str());
   }

   protected String unableToRegisterCacheManagerMBeans$str() {
      return unableToRegisterCacheManagerMBeans;
   }

   private static final String joinRehashAborted = "ISPN000132: %s aborted join rehash after %s!";

   @Override
   public final void joinRehashAborted(Address self, String duration) {
      // Logs at INFO with the address first and the preformatted duration second, the same shape
      // joinRehashCompleted uses.
      log.logf(FQCN, Logger.Level.INFO, null, joinRehashAborted$str(), self, duration);
   }

   protected String joinRehashAborted$str() {
      return joinRehashAborted;
   }

   private static final String failedInvalidatingRemoteCache = "ISPN000137: Failed invalidating remote cache";

   @Override
   public final void failedInvalidatingRemoteCache(Exception e) {
      // Logs at INFO even though an exception is attached, so the trace is printed at that level.
      log.logf(FQCN, Logger.Level.INFO, e, failedInvalidatingRemoteCache$str());
   }

   protected String failedInvalidatingRemoteCache$str() {
      return failedInvalidatingRemoteCache;
   }

   /**
    * Uses %b for the default, which prints the boolean as true or false.
    */
   private static final String unableToConvertStringPropertyToBoolean = "ISPN000124: Unable to convert string property [%s] to a boolean! Using default value of %b";

   @Override
   public final void unableToConvertStringPropertyToBoolean(String value, boolean defaultValue) {
      // With ("yes?", false) the output reads "Unable to convert string property [yes?] to a
      // boolean! Using default value of false".
      log.logf(FQCN, Logger.Level.WARN, null, unableToConvertStringPropertyToBoolean$str(), value, defaultValue);
   }

   protected String unableToConvertStringPropertyToBoolean$str() {
      return unableToConvertStringPropertyToBoolean;
   }

   private static final String persistenceWithoutCacheWriteInterceptor = "ISPN000275: Persistence enabled without any CacheWriteInterceptor in InterceptorChain!";

   @Override
   public final void persistenceWithoutCacheWriteInterceptor() {
      // Logs a fixed ERROR line with nothing attached.
      log.logf(FQCN, Logger.Level.ERROR, null, persistenceWithoutCacheWriteInterceptor$str());
   }

   protected String persistenceWithoutCacheWriteInterceptor$str() {
      return persistenceWithoutCacheWriteInterceptor;
   }

   private static final String asyncStoreCoordinatorInterrupted = "ISPN000054: AsyncStoreCoordinator interrupted";

   @Override
   public final void asyncStoreCoordinatorInterrupted(InterruptedException e) {
      // Logs at ERROR with the InterruptedException attached and no slots.
      log.logf(FQCN, Logger.Level.ERROR, e, asyncStoreCoordinatorInterrupted$str());
   }

   protected String asyncStoreCoordinatorInterrupted$str() {
      return asyncStoreCoordinatorInterrupted;
   }

   /**
    * The \' escapes are ordinary single quotes in Java, so the logged text shows plain quotes
    * around the domain and the attribute name.
    */
   private static final String cacheManagerAlreadyRegistered = "ISPN000034: There's already an cache manager instance registered under \'%s\' JMX domain. If you want to allow multiple instances configured with same JMX domain enable \'allowDuplicateDomains\' attribute in \'globalJmxStatistics\' config element";

   @Override
   public final void cacheManagerAlreadyRegistered(String jmxDomain) {
      // Logs at ERROR with the JMX domain as the one slot.
      log.logf(FQCN, Logger.Level.ERROR, null, cacheManagerAlreadyRegistered$str(), jmxDomain);
   }

   protected String cacheManagerAlreadyRegistered$str() {
      return cacheManagerAlreadyRegistered;
   }

   private static final String executionError = "ISPN000136: Execution error";

   @Override
   public final void executionError(Throwable t) {
      // Logs at ERROR with t attached and generic text.
      log.logf(FQCN, Logger.Level.ERROR, t, executionError$str());
   }

   protected String executionError$str() {
      return executionError;
   }

   private static final String joinRehashCompleted = "ISPN000131: %s completed join rehash in %s!";

   @Override
   public final void joinRehashCompleted(Address self, String duration) {
      // Logs at INFO with the address and the preformatted duration.
      log.logf(FQCN, Logger.Level.INFO, null, joinRehashCompleted$str(), self, duration);
   }

   protected String joinRehashCompleted$str() {
      return joinRehashCompleted;
   }

   private static final String warnStrictPeerToPeerWithInjectedChannel = "ISPN000171: Strict peer-to-peer is enabled but the JGroups channel was started externally - this is very likely to result in RPC timeout errors on startup";

   @Override
   public final void warnStrictPeerToPeerWithInjectedChannel() {
      // Logs at INFO, although the field name begins with "warn"; the level is fixed here.
      log.logf(FQCN, Logger.Level.INFO, null, warnStrictPeerToPeerWithInjectedChannel$str());
   }

   protected String warnStrictPeerToPeerWithInjectedChannel$str() {
      return warnStrictPeerToPeerWithInjectedChannel;
   }

   private static final String errorReadingProperties = "ISPN000004: Unexpected error reading properties";

   @Override
   public final void errorReadingProperties(IOException e) {
      // Logs at WARN with the IOException attached and no slots.
      log.logf(FQCN, Logger.Level.WARN, e, errorReadingProperties$str());
   }

   protected String errorReadingProperties$str() {
      return errorReadingProperties;
   }

   private static final String couldNotFindDescriptionField = "ISPN000035: Could not reflect field description of this class. Was it removed?";

   @Override
   public final void couldNotFindDescriptionField() {
      // Logs a fixed WARN line with nothing attached.
      log.logf(FQCN, Logger.Level.WARN, null, couldNotFindDescriptionField$str());
   }

   protected String couldNotFindDescriptionField$str() {
      return couldNotFindDescriptionField;
   }

   private static final String errorProcessingPrepare = "ISPN000255: Error while processing prepare";

   @Override
   public final void errorProcessingPrepare(Throwable t) {
      // Logs at ERROR with t attached and no slots.
      log.logf(FQCN, Logger.Level.ERROR, t, errorProcessingPrepare$str());
   }

   protected String errorProcessingPrepare$str() {
      return errorProcessingPrepare;
   }

   private static final String multipleCacheStoresWithFetchPersistentState = "ISPN000248: Invalid cache loader configuration!!  Only ONE cache loader may have fetchPersistentState set to true.  Cache will not start!";

   @Override
   public final CacheConfigurationException multipleCacheStoresWithFetchPersistentState() {
      // Builds a CacheConfigurationException with fixed text and no cause.
      CacheConfigurationException result = new CacheConfigurationException(String.format(multipleCacheStoresWithFetchPersistentState$str()));
      StackTraceElement[] stackTrace = result.getStackTrace();
      result.setStackTrace(Arrays.copyOfRange(stackTrace, 1, stackTrace.length));
      return result;
   }

   protected String multipleCacheStoresWithFetchPersistentState$str() {
      return multipleCacheStoresWithFetchPersistentState;
   }

   private static final String errorWritingValueForAttribute = "ISPN000043: Exception while writing value for attribute %s";

   @Override
   public final void errorWritingValueForAttribute(String attributeName, Exception e) {
      // Logs at WARN with e attached and the attribute name in the slot.
      log.logf(FQCN, Logger.Level.WARN, e, errorWritingValueForAttribute$str(), attributeName);
   }

   protected String errorWritingValueForAttribute$str() {
      return errorWritingValueForAttribute;
   }

   private static final String warnCouldNotRollbackLocalTx = "ISPN000271: Could not rollback local tx %s";

   @Override
   public final void warnCouldNotRollbackLocalTx(Object transaction, Exception e) {
      // Logs at WARN with e attached and the transaction's toString, the rollback counterpart of
      // warnCouldNotCommitLocalTx.
      log.logf(FQCN, Logger.Level.WARN, e, warnCouldNotRollbackLocalTx$str(), transaction);
   }

   protected String warnCouldNotRollbackLocalTx$str() {
      return warnCouldNotRollbackLocalTx;
   }

   private static final String missingCustomInterceptorPosition = "ISPN000225: Custom interceptor '%s' doesn't specify a position";

   @Override
   public final CacheConfigurationException missingCustomInterceptorPosition(String interceptorName) {
      // Builds a CacheConfigurationException naming the interceptor, with no cause.
      CacheConfigurationException result = new CacheConfigurationException(String.format(missingCustomInterceptorPosition$str(), interceptorName));
      StackTraceElement[] stackTrace = result.getStackTrace();
      result.setStackTrace(Arrays.copyOfRange(stackTrace, 1, stackTrace.length));
      return result;
   }

   protected String missingCustomInterceptorPosition$str() {
      return missingCustomInterceptorPosition;
   }

   private static final String unableToUseJGroupsPropertiesProvided = "ISPN000088: Unable to use any JGroups configuration mechanisms provided in properties %s. Using default JGroups configuration!";

   @Override
   public final void unableToUseJGroupsPropertiesProvided(TypedProperties properties) {
      // Logs at INFO; the properties print through their toString.
      log.logf(FQCN, Logger.Level.INFO, null, unableToUseJGroupsPropertiesProvided$str(), properties);
   }

   protected String unableToUseJGroupsPropertiesProvided$str() {
      return unableToUseJGroupsPropertiesProvided;
   }

   private static final String entriesMigrated = "ISPN000216: %d entries migrated to cache %s in %s";

   @Override
   public final void entriesMigrated(long entryCount, String cacheName, String duration) {
      // The long count fills %d, so (500L, "users", "2s") reads "500 entries migrated to cache
      // users in 2s".
      log.logf(FQCN, Logger.Level.INFO, null, entriesMigrated$str(), entryCount, cacheName, duration);
   }

   protected String entriesMigrated$str() {
      return entriesMigrated;
   }

   private static final String unableToLoadClass = "ISPN000213: Unable to load %s from any of the following classloaders: %s";

   @Override
   public final void unableToLoadClass(String className, String classLoaders, Throwable t) {
      // Logs at ERROR with t attached; the class loaders arrive as one preformatted string.
      log.logf(FQCN, Logger.Level.ERROR, t, unableToLoadClass$str(), className, classLoaders);
   }

   protected String unableToLoadClass$str() {
      return unableToLoadClass;
   }

   private static final String customInterceptorExpectsInjection = "ISPN000173: Custom interceptor %s has used @Inject, @Start or @Stop. These methods will not be processed. Please extend org.infinispan.interceptors.base.BaseCustomInterceptor instead, and your custom interceptor will have access to a cache and cacheManager.  Override stop() and start() for lifecycle methods.";

   @Override
   public final void customInterceptorExpectsInjection(String interceptorClassName) {
      // Logs at ERROR with no throwable and the interceptor class name as the one slot.
      log.logf(FQCN, Logger.Level.ERROR, null, customInterceptorExpectsInjection$str(), interceptorClassName);
   }

   protected String customInterceptorExpectsInjection$str() {
      return customInterceptorExpectsInjection;
   }

   private static final String channelNotSetUp = "ISPN000092: Channel not set up properly!";

   @Override
   public final void channelNotSetUp() {
      // Logs a fixed WARN line with nothing attached.
      log.logf(FQCN, Logger.Level.WARN, null, channelNotSetUp$str());
   }

   protected String channelNotSetUp$str() {
      return channelNotSetUp;
   }

   private static final String preparedTxAlreadyExists = "ISPN000117: There's already a prepared transaction with this xid: %s. New transaction is %s. Are there two different transactions having same Xid in the cluster?";

   @Override
   public final void preparedTxAlreadyExists(RecoveryAwareTransaction existingTransaction, RecoveryAwareRemoteTransaction newTransaction) {
      // Logs at ERROR with no throwable; the existing transaction comes first and the new one
      // second.
      log.logf(FQCN, Logger.Level.ERROR, null, preparedTxAlreadyExists$str(), existingTransaction, newTransaction);
   }

   protected String preparedTxAlreadyExists$str() {
      return preparedTxAlreadyExists;
   }

   private static final String couldNotInstantiateTransactionManager = "ISPN000162: Could not instantiate transaction manager";

   @Override
   public final void couldNotInstantiateTransactionManager(Exception e) {
      // Logs at INFO with e attached, so the failure's trace appears at that level.
      log.logf(FQCN, Logger.Level.INFO, e, couldNotInstantiateTransactionManager$str());
   }

   protected String couldNotInstantiateTransactionManager$str() {
      return couldNotInstantiateTransactionManager;
   }

   private static final String unableToRegisterMBeans1 = "ISPN000199: Unable to register MBeans for named cache %s";

   @Override
   public final void unableToRegisterMBeans(String cacheName) {
      // The one-argument overload of unableToRegisterMBeans reads the pattern field with suffix 1.
      log.logf(FQCN, Logger.Level.INFO, null, unableToRegisterMBeans1$str(), cacheName);
   }

   protected String unableToRegisterMBeans1$str() {
      return unableToRegisterMBeans1;
   }

   private static final String problemsRemovingFile = "ISPN000059: Had problems removing file %s";

   @Override
   public final void problemsRemovingFile(File file) {
      // Logs at WARN with the File's path and no throwable.
      log.logf(FQCN, Logger.Level.WARN, null, problemsRemovingFile$str(), file);
   }

   protected String problemsRemovingFile$str() {
      return problemsRemovingFile;
   }

   private static final String retrievingTm = "ISPN000107: Retrieving transaction manager %s";

   @Override
   public final void retrievingTm(TransactionManager transactionManager) {
      // Logs at INFO with the TransactionManager's toString in the slot.
      log.logf(FQCN, Logger.Level.INFO, null, retrievingTm$str(), transactionManager);
   }

   protected String retrievingTm$str() {
      return retrievingTm;
   }

   private static final String cacheNotStarted = "ISPN000129: Received a remote call but the cache is not in STARTED state - ignoring call.";

   @Override
   public final void cacheNotStarted() {
      // Logs a fixed WARN line with nothing attached.
      log.logf(FQCN, Logger.Level.WARN, null, cacheNotStarted$str());
   }

   protected String cacheNotStarted$str() {
      return cacheNotStarted;
   }

   private static final String errorLoadingAll = "ISPN021017: Error loading %s keys from persistence store";

   @Override
   public final void errorLoadingAll(List keysToLoad, Throwable t) {
      // Logs at ERROR with t attached; the whole key list fills the slot, so [a, b] reads "Error
      // loading [a, b] keys from persistence store".
      log.logf(FQCN, Logger.Level.ERROR, t, errorLoadingAll$str(), keysToLoad);
   }

   protected String errorLoadingAll$str() {
      return errorLoadingAll;
   }

   private static final String unableToCopyEntryForUpdate = "ISPN000005: Detected write skew on key [%s]. Another process has changed the entry since we last read it! Unable to copy entry for update.";

   @Override
   public final void unableToCopyEntryForUpdate(Object key) {
      // Logs at WARN with the key's toString and no throwable.
      log.logf(FQCN, Logger.Level.WARN, null, unableToCopyEntryForUpdate$str(), key);
   }

   protected String unableToCopyEntryForUpdate$str() {
      return unableToCopyEntryForUpdate;
   }

   private static final String version = "ISPN000128: Infinispan version: %s";

   @Override
   public final void version(String infinispanVersion) {
      // Logs at INFO and prints the string it receives unchanged.
      log.logf(FQCN, Logger.Level.INFO, null, version$str(), infinispanVersion);
   }

   protected String version$str() {
      return version;
   }

   private static final String cacheAlreadyRegistered = "ISPN021015: Cache %s already registered with configuration %s, and can not be registered again with a new given configuration %s";

   @Override
   public final javax.cache.CacheException cacheAlreadyRegistered(String cacheName, Configuration cacheCfg, Configuration newCfg) {
      // Three slots: the cache name and the toString of both JCache configurations, the stored one
      // first and the rejected one second; no cause is chained.
      javax.cache.CacheException result = new javax.cache.CacheException(String.format(cacheAlreadyRegistered$str(), cacheName, cacheCfg, newCfg));
      StackTraceElement[] stackTrace = result.getStackTrace();
      result.setStackTrace(Arrays.copyOfRange(stackTrace, 1, stackTrace.length));
      return result;
   }

   protected String cacheAlreadyRegistered$str() {
      return cacheAlreadyRegistered;
   }

   private static final String hashRehashRpcTimeoutDeprecated = "ISPN000186: hash's 'rehashRpcTimeout' attribute has been deprecated. Please use stateTransfer.timeout instead";

   @Override
   public final void hashRehashRpcTimeoutDeprecated() {
      // Logs a fixed INFO line with nothing attached.
      log.logf(FQCN, Logger.Level.INFO, null, hashRehashRpcTimeoutDeprecated$str());
   }

   protected String hashRehashRpcTimeoutDeprecated$str() {
      return hashRehashRpcTimeoutDeprecated;
   }

   private static final String unsupportedTransactionConfiguration = "ISPN000114: Unsupported combination (dldEnabled, recoveryEnabled, xa) = (%s, %s, %s)";

   @Override
   public final void unsupportedTransactionConfiguration(boolean dldEnabled, boolean recoveryEnabled, boolean xa) {
      // The booleans fill %s slots in order, so (true, false, true) reads "(dldEnabled,
      // recoveryEnabled, xa) = (true, false, true)".
      log.logf(FQCN, Logger.Level.ERROR, null, unsupportedTransactionConfiguration$str(), dldEnabled, recoveryEnabled, xa);
   }

   protected String unsupportedTransactionConfiguration$str() {
      return unsupportedTransactionConfiguration;
   }

   private static final String couldNotRegisterObjectName = "ISPN000138: Could not register object with name: %s";

   @Override
   public final void couldNotRegisterObjectName(ObjectName objectName, InstanceAlreadyExistsException e) {
      // Logs at INFO with the InstanceAlreadyExistsException attached and the ObjectName's
      // toString in the slot.
      log.logf(FQCN, Logger.Level.INFO, e, couldNotRegisterObjectName$str(), objectName);
   }

   protected String couldNotRegisterObjectName$str() {
      return couldNotRegisterObjectName;
   }

   private static final String problemClosingChannel = "ISPN000081: Problem closing channel; setting it to null";

   @Override
   public final void problemClosingChannel(Exception e) {
      // Logs at ERROR with e attached and no slots.
      log.logf(FQCN, Logger.Level.ERROR, e, problemClosingChannel$str());
   }

   protected String problemClosingChannel$str() {
      return problemClosingChannel;
   }

   private static final String disconnectJGroups = "ISPN000080: Disconnecting JGroups Channel";

   @Override
   public final void disconnectJGroups() {
      // Logs a fixed INFO line with nothing attached.
      log.logf(FQCN, Logger.Level.INFO, null, disconnectJGroups$str());
   }

   protected String disconnectJGroups$str() {
      return disconnectJGroups;
   }

   private static final String unexpectedErrorInAsyncStoreCoordinator = "ISPN000055: Unexpected error in AsyncStoreCoordinator thread. AsyncCacheWriter is dead!";

   @Override
   public final void unexpectedErrorInAsyncStoreCoordinator(Throwable t) {
      // Logs at ERROR with t attached and no slots.
      log.logf(FQCN, Logger.Level.ERROR, t, unexpectedErrorInAsyncStoreCoordinator$str());
   }

   protected String unexpectedErrorInAsyncStoreCoordinator$str() {
      return unexpectedErrorInAsyncStoreCoordinator;
   }

   private static final String customInterceptorMissingClass = "ISPN000222: Custom interceptor missing class";

   @Override
   public final CacheConfigurationException customInterceptorMissingClass() {
      // Builds a CacheConfigurationException with fixed text and no cause.
      CacheConfigurationException result = new CacheConfigurationException(String.format(customInterceptorMissingClass$str()));
      StackTraceElement[] stackTrace = result.getStackTrace();
      result.setStackTrace(Arrays.copyOfRange(stackTrace, 1, stackTrace.length));
      return result;
   }

   protected String customInterceptorMissingClass$str() {
      return customInterceptorMissingClass;
   }

   private static final String usingBatchModeTransactionManager = "ISPN000161: Using a batchMode transaction manager";

   @Override
   public final void usingBatchModeTransactionManager() {
      // Logs a fixed INFO line with nothing attached.
      log.logf(FQCN, Logger.Level.INFO, null, usingBatchModeTransactionManager$str());
   }

   protected String usingBatchModeTransactionManager$str() {
      return usingBatchModeTransactionManager;
   }

   private static final String keyMigrationFailed = "ISPN000277: Could not migrate key %s";

   @Override
   public final void keyMigrationFailed(String key, Throwable t) {
      // Logs at WARN with t attached; the key arrives as a String.
      log.logf(FQCN, Logger.Level.WARN, t, keyMigrationFailed$str(), key);
   }

   protected String keyMigrationFailed$str() {
      return keyMigrationFailed;
   }

   private static final String duplicateExternalizerIdFound = "ISPN000245: Duplicate id found! AdvancedExternalizer id=%d for %s is shared by another externalizer (%s). Reader index is %d";

   @Override
   public final CacheConfigurationException duplicateExternalizerIdFound(int externalizerId, Class typeClass, String otherExternalizer, int readerIndex) {
      // Four slots: (12, Foo.class, "BarExt", 3) reads "id=12 for class a.Foo is shared by another
      // externalizer (BarExt). Reader index is 3".
      CacheConfigurationException result = new CacheConfigurationException(String.format(duplicateExternalizerIdFound$str(), externalizerId, typeClass, otherExternalizer, readerIndex));
      StackTraceElement[] stackTrace = result.getStackTrace();
      result.setStackTrace(Arrays.copyOfRange(stackTrace, 1, stackTrace.length));
      return result;
   }

   protected String duplicateExternalizerIdFound$str() {
      return duplicateExternalizerIdFound;
   }

   private static final String cannotSelectRandomMembers = "ISPN000008: Can not select %s random members for %s";

   @Override
   public final void cannotSelectRandomMembers(int memberCount, List members) {
      // Logs at WARN with no throwable; the count fills %s, so (3, [a, b]) reads "Can not select 3
      // random members for [a, b]".
      log.logf(FQCN, Logger.Level.WARN, null, cannotSelectRandomMembers$str(), memberCount, members);
   }

   protected String cannotSelectRandomMembers$str() {
      return cannotSelectRandomMembers;
   }

   private static final String remoteExecutionFailed = "ISPN000006: Failed remote execution on node %s";

   @Override
   public final void remoteExecutionFailed(Address node, Throwable t) {
      // Logs at WARN with t attached and the node in the slot.
      log.logf(FQCN, Logger.Level.WARN, t, remoteExecutionFailed$str(), node);
   }

   protected String remoteExecutionFailed$str() {
      return remoteExecutionFailed;
   }

   private static final String couldNotAcquireLockForEviction = "ISPN000027: Could not acquire lock for eviction of %s";

   @Override
   public final void couldNotAcquireLockForEviction(Object key, Exception e) {
      // Logs at WARN with e attached and the key's toString in the slot.
      log.logf(FQCN, Logger.Level.WARN, e, couldNotAcquireLockForEviction$str(), key);
   }

   protected String couldNotAcquireLockForEviction$str() {
      return couldNotAcquireLockForEviction;
   }

   private static final String invalidCacheLoaderClass = "ISPN000253: Invalid Cache Loader class: %s";

   @Override
   public final CacheConfigurationException invalidCacheLoaderClass(String className) {
      // Builds a CacheConfigurationException naming the class, with no cause.
      CacheConfigurationException result = new CacheConfigurationException(String.format(invalidCacheLoaderClass$str(), className));
      StackTraceElement[] stackTrace = result.getStackTrace();
      result.setStackTrace(Arrays.copyOfRange(stackTrace, 1, stackTrace.length));
      return result;
   }

   protected String invalidCacheLoaderClass$str() {
      return invalidCacheLoaderClass;
   }

   private static final String writeManagedAttributeAlreadyPresent = "ISPN000041: Not adding annotated method %s since we already have writable attribute";

   @Override
   public final void writeManagedAttributeAlreadyPresent(String methodName) {
      // Logs at WARN with the method name and no throwable, the writable counterpart of
      // readManagedAttributeAlreadyPresent.
      log.logf(FQCN, Logger.Level.WARN, null, writeManagedAttributeAlreadyPresent$str(), methodName);
   }

   protected String writeManagedAttributeAlreadyPresent$str() {
      return writeManagedAttributeAlreadyPresent;
   }

   private static final String configuratorSAXParseError = "ISPN000256: Configurator SAXParse error";

   @Override
   public final void configuratorSAXParseError(Exception e) {
      // Logs at ERROR with e attached and no slots, next to the related configuratorSAXError and
      // configuratorError methods.
      log.logf(FQCN, Logger.Level.ERROR, e, configuratorSAXParseError$str());
   }

   protected String configuratorSAXParseError$str() {
      return configuratorSAXParseError;
   }

}
