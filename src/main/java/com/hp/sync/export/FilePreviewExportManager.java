/*
 * Runs file preview export tasks on a fixed-size thread pool and shares a pool of HtmlExport
 * converters with them, capped at the same size so each worker thread can hold one converter at a
 * time. One lazily created instance holds both pools, and the public static methods forward to it.
 * initilizeThreadPool must run before submit, which otherwise throws a conflict exception; a
 * repeat call tears down the old pools before building new ones. cleanThreadPool waits for queued
 * tasks to finish before it closes the converter pool.
 */
package com.hp.sync.export;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.hp.sync.configuration.Configuration;
import com.hp.sync.exceptions.CoreConflictException;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;
import com.seltenix.api.export.ExportException;
import com.seltenix.api.export.HtmlExport;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.commons.pool.PoolableObjectFactory;
import org.apache.commons.pool.impl.GenericObjectPool;

public final class FilePreviewExportManager {

    private static final ISyncLogger LOGGER = LogManager.getLogger(FilePreviewExportManager.class);
    private static final String KEYVIEW_EXPORT_THREAD_POOL_SIZE = "keyview.export.thread.pool.size";
    private ExecutorService executor = null;
    private GenericObjectPool<HtmlExport> htmlExportPool = null;

    private FilePreviewExportManager() {

    }

    /**
     * Holder idiom: INSTANCE is built on the first call, and class loading makes that thread-safe
     * without locking.
     */
    private static FilePreviewExportManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    public static void initilizeThreadPool() {
        // Destroying first means a repeat call does not leave the earlier executor threads and
        // converters running; on the first call both fields are null and destroy only logs.
        getInstance().destroy();
        getInstance().init();
    }

    public static Future<Boolean> submit(final FilePreviewExportTask task) {
        return getInstance().submitTask(task);
    }

    public static void cleanThreadPool() {
        getInstance().destroy();
    }

    private void init() {
        final ThreadFactory threadFactory = new ThreadFactoryBuilder().setNameFormat("file-export-thread-%d").build();
        // The configured value sets both the worker count and the converter cap, with 5 used when
        // the property is absent.
        final int nThreads = Configuration.getIntProperty(KEYVIEW_EXPORT_THREAD_POOL_SIZE, 5);
        executor = Executors.newFixedThreadPool(nThreads, threadFactory);
        // maxActive equals nThreads, so the pool never lends out more converters than there are
        // worker threads.
        htmlExportPool = new GenericObjectPool<HtmlExport>(new HtmlExportFactory(), nThreads);
        LOGGER.debug("File Preview Export thread pool initialized with {0} threads.", nThreads);
    }

    private Future<Boolean> submitTask(final FilePreviewExportTask task) {
        if (executor != null && htmlExportPool != null) {
            // The task borrows from and returns to this pool inside call, so the pool must be
            // attached before the task reaches the executor.
            task.setHtmlExportPool(htmlExportPool);
            return executor.submit(task);
        }
        throw new CoreConflictException(CoreMessageCode.InternalServerError);
    }

    private void destroy() {
        LOGGER.debug("Shutting down File Preview Export...");
        try {
            if (executor != null) {
                // shutdown() stops new submissions but lets queued tasks still run. Wait for them
                // so they can still borrow from the pool before it is closed.
                executor.shutdown();
                // Long.MAX_VALUE nanoseconds makes this wait effectively unbounded.
                executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
            }
            if (htmlExportPool != null) {
                htmlExportPool.close();
            }
        } catch (Exception ex) {
            // Errors are only logged; if the wait is interrupted, the converter pool close above
            // is skipped.
            LOGGER.error(ex, "Caught exception while shutting down File Preview Export Manager.");
        }
    }

    private static final class LazyHolder {

        private static final FilePreviewExportManager INSTANCE = new FilePreviewExportManager();
    }

    private final class HtmlExportFactory implements PoolableObjectFactory<HtmlExport> {

        /**
         * Builds a fresh converter whenever the pool has none idle; validate, activate and
         * passivate do nothing, so a reused converter keeps whatever settings an earlier task gave
         * it.
         */
        @Override
        public HtmlExport makeObject() throws Exception {
            try {
                return new HtmlExport();
            } finally {
                LOGGER.debug("Html Export initialized.");
            }
        }

        @Override
        public void destroyObject(HtmlExport export) throws Exception {
            try {
                // Shutdown failures are logged at debug level and swallowed, so closing the pool
                // goes on to the remaining converters.
                export.shutdownExport();
            } catch (IOException | ExportException e) {
                LOGGER.debug("Shutting down File Preview Export {0} - FAILED.", export.hashCode());
            }
        }

        @Override
        public boolean validateObject(HtmlExport obj) {
            return true;
        }

        @Override
        public void activateObject(HtmlExport obj) throws Exception {
        }

        @Override
        public void passivateObject(HtmlExport obj) throws Exception {
        }

    }

}
