package com.hp.sync.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.test.TestSettings;
import com.seltenix.api.export.ExportException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * A document exported to HTML through HtmlExport, whose native library is the stand-in built from
 * stubs/htmlexport. The pool holds one HtmlExport (keyview.export.thread.pool.size=1), so the
 * export after a failed one shows the failed task gave it back.
 */
public class FilePreviewExportTest {
    @Test
    public void textExportedWithTermsHighlightedAfterAFailedExport() throws Exception {
        TestSettings.set("keyview.export.directory", Files.createTempDirectory("export").toString());
        FilePreviewExportManager.initilizeThreadPool();
        try {
            try {
                // no input document: HtmlExport has no input source
                FilePreviewExportManager.submit(new FilePreviewExportTask(null, new ByteArrayOutputStream(),
                        Arrays.asList("beta"))).get(30, TimeUnit.SECONDS);
                fail();
            } catch (ExecutionException e) {
                assertTrue(e.getCause() instanceof ExportException);
            }

            ByteArrayOutputStream html = new ByteArrayOutputStream();
            byte[] document = "alpha Beta gamma\r\nx < y\n".getBytes(StandardCharsets.UTF_8);
            assertEquals(true, FilePreviewExportManager.submit(new FilePreviewExportTask(
                    new ByteArrayInputStream(document), html, Arrays.asList("beta", "y"))).get(30, TimeUnit.SECONDS));
            String page = new String(html.toByteArray(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("<p>alpha <span class=\"highlight\">Beta</span> gamma</p>\n"
                    + "<p>x &lt; <span class=\"highlight\">y</span></p>\n"));
        } finally {
            FilePreviewExportManager.cleanThreadPool();
        }
    }
}
