/*
 * Submits FilePreviewExportTask jobs to FilePreviewExportManager's shared pool and checks the HTML
 * each one writes to its output stream. Every test points the export directory at a new temporary
 * folder, then starts the pool. It cleans the pool in a finally block, so the next test starts
 * with a fresh pool even after a failure. Results are read through the returned futures with a
 * 30-second limit, and a task's own failure shows up as an ExecutionException.
 */
package com.hp.sync.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.test.TestSettings;
import com.seltenix.api.export.ExportException;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * A document exported to HTML through HtmlExport, whose native library is the stand-in built from
 * stubs/htmlexport. The pool holds one HtmlExport (keyview.export.thread.pool.size=1), so the
 * export after a failed one shows the failed task gave it back.
 */
public class FilePreviewExportTest {
    @Test
    public void textExportedWithTermsHighlightedAfterAFailedExport() throws Exception {
        // The setting is made before initilizeThreadPool is called, matching the order every test
        // in this class follows.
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
            // One line ends in CRLF and one in LF, and the text holds a less-than sign; the
            // expected page uses "</p>" followed by LF for both lines and escapes the sign.
            byte[] document = "alpha Beta gamma\r\nx < y\n".getBytes(StandardCharsets.UTF_8);
            // A Future<Boolean> result is compared with the boxed value true.
            assertEquals(true, FilePreviewExportManager.submit(new FilePreviewExportTask(
                    new ByteArrayInputStream(document), html, Arrays.asList("beta", "y"))).get(30, TimeUnit.SECONDS));
            String page = new String(html.toByteArray(), StandardCharsets.UTF_8);
            // The term "beta" matches "Beta" while keeping its capital in the output, so term
            // matching ignores case.
            assertTrue(page, page.contains("<p>alpha <span class=\"highlight\">Beta</span> gamma</p>\n"
                    + "<p>x &lt; <span class=\"highlight\">y</span></p>\n"));
        } finally {
            FilePreviewExportManager.cleanThreadPool();
        }
    }

    @Test
    public void imageExportedWithTheImageInlinedAndItsFileDeleted() throws Exception {
        // An empty folder, so the check at the end can count leftover image files.
        File pictures = Files.createTempDirectory("pictures").toFile();
        TestSettings.set("keyview.export.directory", Files.createTempDirectory("export").toString());
        // a trailing separator, as a configured folder may have; embedImages normalizes it away
        String previous = TestSettings.set("keyview.sz.pic.path", pictures + File.separator);
        FilePreviewExportManager.initilizeThreadPool();
        try {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            // Encodes a 2 by 2 RGB image to JPEG in memory; these same bytes are what the page
            // must inline.
            ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
            ByteArrayOutputStream html = new ByteArrayOutputStream();
            assertEquals(true, FilePreviewExportManager.submit(new FilePreviewExportTask(
                    new ByteArrayInputStream(jpeg.toByteArray()), html, Arrays.asList("beta"))).get(30, TimeUnit.SECONDS));
            String page = new String(html.toByteArray(), StandardCharsets.UTF_8);
            // The page must embed exactly the input bytes, Base64-encoded, as a data URI.
            assertTrue(page, page.contains("<img src=\"data:image/jpeg;base64,"
                    + Base64.getEncoder().encodeToString(jpeg.toByteArray()) + "\">"));
            // The folder must be empty after the export, so the image file written during the
            // export is removed.
            assertEquals(0, pictures.list().length);
        } finally {
            FilePreviewExportManager.cleanThreadPool();
            TestSettings.set("keyview.sz.pic.path", previous);
        }
    }

    @Test
    public void queuedExportsStillRunWhenThePoolIsCleaned() throws Exception {
        TestSettings.set("keyview.export.directory", Files.createTempDirectory("export").toString());
        FilePreviewExportManager.initilizeThreadPool();
        // The futures are kept outside the try so they can be read after the pool is cleaned.
        List<Future<Boolean>> results = new ArrayList<>();
        try {
            // one worker thread: the later tasks are still queued when the pool is cleaned
            for (int i = 0; i < 3; i++) {
                results.add(FilePreviewExportManager.submit(new FilePreviewExportTask(
                        new ByteArrayInputStream("alpha beta\n".getBytes(StandardCharsets.UTF_8)),
                        new ByteArrayOutputStream(), Arrays.asList("beta"))));
            }
        } finally {
            FilePreviewExportManager.cleanThreadPool();
        }
        // Each of the three queued tasks must still finish with true, so cleanThreadPool lets
        // queued work run instead of dropping it.
        for (Future<Boolean> result : results) {
            assertEquals(true, result.get(30, TimeUnit.SECONDS));
        }
    }

    @Test
    public void nonAsciiTextKeptInTheExport() throws Exception {
        TestSettings.set("keyview.export.directory", Files.createTempDirectory("export").toString());
        FilePreviewExportManager.initilizeThreadPool();
        try {
            ByteArrayOutputStream html = new ByteArrayOutputStream();
            // The term "x" does not occur in the text, so only the handling of the UTF-8
            // characters is checked.
            assertEquals(true, FilePreviewExportManager.submit(new FilePreviewExportTask(new ByteArrayInputStream(
                    "caf\u00e9 na\u00efve\n".getBytes(StandardCharsets.UTF_8)), html, Arrays.asList("x"))).get(30, TimeUnit.SECONDS));
            String page = new String(html.toByteArray(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("<p>caf\u00e9 na\u00efve</p>\n"));
        } finally {
            FilePreviewExportManager.cleanThreadPool();
        }
    }
}
