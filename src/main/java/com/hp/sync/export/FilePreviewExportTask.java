/*
 * Converts a document stream into a self-contained HTML preview with a converter borrowed from a
 * shared pool. call configures the converter's template, export directory, output options and
 * highlighting, and converts into memory. It then reads the picture files the conversion listed,
 * inlines them as base64 data URIs into the HTML it writes to the caller's stream, and deletes
 * those files. setHtmlExportPool must be called before call. Once borrowed, the converter is
 * handed back in the finally block. The out-of-process flag records whether the session reached a
 * clean state and is passed along when the session ends.
 */
package com.hp.sync.export;

import com.google.common.base.Charsets;
import com.hp.sync.configuration.Configuration;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;
import com.seltenix.api.Charset;
import com.seltenix.api.export.ExportException;
import com.seltenix.api.export.HtmlExport;
import com.seltenix.api.export.HtmlHighlight;
import com.seltenix.api.export.HtmlOptionInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.pool.impl.GenericObjectPool;

public final class FilePreviewExportTask implements Callable<Boolean> {

    private static final ISyncLogger LOGGER = LogManager.getLogger(FilePreviewExportTask.class);
    private static final String KEYVIEW_INI_FILE = "keyview.ini.file";
    private static final String KEYVIEW_PIC_PATH = "keyview.sz.pic.path";
    private static final String KEYVIEW_EXPORT_DIRECTORY = "keyview.export.directory";
    private static final String HIGHLIGHT_START_TAG = "<span class=\"highlight\">";
    private static final String HIGHLIGHT_END_TAG = "</span>";
    private final InputStream inputStream;
    private final OutputStream outputStream;
    private final List<String> highlightTerms;
    /**
     * Set from outside before call runs; call fails with IllegalStateException while it is null.
     */
    private GenericObjectPool<HtmlExport> htmlExportPool;
    /**
     * Starts false and becomes true only after startOOPSession succeeds, so an error before that
     * ends the session with false.
     */
    private boolean outOfProcessEnabled;

    public FilePreviewExportTask(final InputStream inputStream, final OutputStream outputStream,
            final Collection<String> highlightTerms) {
        this.inputStream = inputStream;
        this.outputStream = outputStream;
        // The terms are copied, so later changes to the caller's collection do not affect this
        // task; a null collection fails here with NullPointerException.
        this.highlightTerms = new ArrayList<String>(highlightTerms);
    }

    private static void setupTemplate(final HtmlExport htmlExport) throws IOException, ExportException {
        final String iniFile = Configuration.getStringProperty(KEYVIEW_INI_FILE);
        LOGGER.debug("Setting up HtmlExport ini file: {0}.", iniFile);
        final Path path = Paths.get(iniFile);
        // A missing ini file only produces a warning, and conversion continues with whatever ini
        // setting the converter already has.
        if (Files.exists(path)) {
            htmlExport.setIniFileName(iniFile);
            LOGGER.debug("Setting up HtmlExport ini file done: {0}.", iniFile);
        } else {
            LOGGER.warn("Setting up HtmlExport ini file failed: {0}.", iniFile);
        }
    }

    private static void setupExportDirectory(final HtmlExport htmlExport) throws IOException, ExportException {
        final String exportDir = Configuration.getStringProperty(KEYVIEW_EXPORT_DIRECTORY);
        LOGGER.debug("Setting up HtmlExport directory: {0}.", exportDir);
        htmlExport.setExportDirectory(exportDir);
    }

    private static void setupOptionInfo(final HtmlExport htmlExport) throws ExportException {

        LOGGER.debug("Setting option info...");
        final HtmlOptionInfo optionInfo = htmlExport.getOptionInfo();
        // Forcing UTF-8 output matches the UTF-8 reader that embedImages uses when it reads the
        // HTML back.
        optionInfo.setOutputCharset(Charset.KVCS_UTF8);
        optionInfo.setForceOutputCharSet(true);

        final String picturePath = optionInfo.getPicturePath();
        // A picture path that comes from the ini template wins; the configured path is used only
        // when the template leaves it empty.
        if (StringUtils.isEmpty(picturePath)) {
            final String picPath = Configuration.getStringProperty(KEYVIEW_PIC_PATH);
            if (!StringUtils.isEmpty(picPath)) {
                optionInfo.setPicturePath(picPath);
                LOGGER.debug("Option path set from app.properties to: {0}", picPath);
            } else {
                LOGGER.warn("Failed to set picture path.");
            }
        } else {
            LOGGER.debug("Option path set from keyview-template.ini to: {0}", picturePath);
        }
    }

    private static void setupHighlighting(final HtmlExport htmlExport, final List<String> highlightTerms) throws ExportException, IOException {
        LOGGER.debug("Setting up highlighting...");
        final HtmlHighlight highlightOptions = new HtmlHighlight();

        if (highlightTerms != null && !highlightTerms.isEmpty()) {
            // Each term goes to the converter as UTF-8 bytes, matching the KVCS_UTF8 term charset
            // set below.
            final byte[][] termArray = new byte[highlightTerms.size()][];
            for (int i = 0; i < highlightTerms.size(); i++) {
                termArray[i] = highlightTerms.get(i).getBytes("UTF-8");
            }
            highlightOptions.setHighlightTerms(termArray);
        } else {
            // With no terms, an empty term array is still set, so a new highlight object is
            // installed either way.
            highlightOptions.setHighlightTerms(new byte[0][0]);
        }
        highlightOptions.setTermCharset(Charset.KVCS_UTF8);
        highlightOptions.setMatchCase(false);
        highlightOptions.setHighlightStart(HIGHLIGHT_START_TAG);
        highlightOptions.setHighlightEnd(HIGHLIGHT_END_TAG);
        htmlExport.setHighlight(highlightOptions);
    }

    private static String encodeImage(final byte[] imageByteArray) {
        return Base64.encodeBase64String(imageByteArray);
    }

    private static Map<String, String> encodeImages(HtmlExport objHtmlExport) throws IOException {
        LOGGER.debug("Starting image encoding...");
        // The listed paths become the map keys unchanged, so embedImages must rebuild exactly
        // these strings to find a match.
        String[] fileList = objHtmlExport.getConvertFileList();

        // Logs null rather than zero when the converter returns no list.
        LOGGER.debug("Encoding images: {0}.", fileList != null ? fileList.length : null);
        Map<String, String> imageMap = new HashMap<>();

        if (fileList != null && fileList.length > 0) {

            for (int i = 0; i < fileList.length; i++) {
                File file = new File(fileList[i]);
                LOGGER.debug("Encoding image {0}: {1}", (i + 1), file.getAbsolutePath());
                try (FileInputStream imageInFile = new FileInputStream(file);) {
                    // The buffer is sized to the file length and filled with one read; a short
                    // read is only logged, and the buffer is encoded anyway.
                    byte[] imageData = new byte[(int) file.length()];
                    long nBytesRead = imageInFile.read(imageData);
                    if (nBytesRead != file.length()) {
                        LOGGER.error("Error reading image file.");
                    }
                    String imageDataString = encodeImage(imageData);
                    // Every image is labelled image/jpeg, whatever its actual format.
                    imageMap.put(fileList[i], "data:image/jpeg;base64," + imageDataString);
                } catch (IOException e) {
                    LOGGER.error(e, "Error encoding images.");
                    // Rethrowing stops encoding at the first unreadable file, so call never
                    // reaches the embed or delete steps for this task.
                    throw e;
                }
            }
            LOGGER.debug("Encoding images done.");
        }

        return imageMap;
    }

    private static void embedImages(final HtmlExport htmlExport, final Map<String, String> imageMap,
            final InputStream inputStream, final OutputStream outputStream) throws IOException {
        try (BufferedWriter htmlWriter
                = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"))) {
            if (imageMap.isEmpty()) {
                // With no images, the HTML is passed through unchanged and the writer is closed by
                // the try block.
                IOUtils.copy(inputStream, htmlWriter, "UTF-8");
                return;
            }

            HtmlOptionInfo optionInfo = htmlExport.getOptionInfo();
            String picturePath = optionInfo.getPicturePath();
            if (!StringUtils.isEmpty(picturePath)) {
                // Going through Paths drops a trailing separator, so adding File.separator below
                // does not double it: on Unix "pics/" becomes "pics", and the key becomes
                // "pics/a.jpg".
                picturePath = Paths.get(picturePath).toString();
            }

            try (BufferedReader reader
                    = new BufferedReader(new InputStreamReader(inputStream, Charsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    int index = -1;
                    // Replace each <img> src with its base64 data URI, looked up by picture path + src
                    while ((index = line.indexOf("<img", index + 1)) > -1) {
                        // Adding 5 skips past src=" and reads up to the next double quote, so <img
                        // src="a.jpg"> yields a.jpg; this assumes the value is double-quoted.
                        final int srcIndex = line.indexOf("src=", index) + 5;
                        final String src = line.substring(srcIndex, line.indexOf('"', srcIndex));
                        final String lookupPath;
                        if (StringUtils.isEmpty(picturePath)) {
                            lookupPath = src;
                        } else {
                            lookupPath = picturePath.concat(File.separator).concat(src);
                        }
                        final String encodedSrc = imageMap.get(lookupPath);
                        if (!StringUtils.isEmpty(encodedSrc)) {
                            // String.replace swaps every occurrence of the src text in the line,
                            // not only the one in this tag.
                            line = line.replace(src, encodedSrc);
                        } else {
                            LOGGER.warn("Could not embed image {0}.", src);
                        }
                    }
                    htmlWriter.write(line);
                    // Lines are rejoined with a newline, whatever line ending the converter
                    // produced.
                    htmlWriter.write('\n');
                }
            }
        }
    }

    /**
     * Only the map keys are removed, that is, files that were encoded; a failed delete is logged
     * and the remaining files are still tried.
     */
    private static void deleteImages(final Set<String> imageSet) {
        for (String filename : imageSet) {
            boolean delete = new File(filename).delete();
            if (!delete) {
                LOGGER.warn("Could not delete file {0}.", filename);
            }
        }
    }

    public void setHtmlExportPool(GenericObjectPool<HtmlExport> htmlExportPool) {
        this.htmlExportPool = htmlExportPool;
    }

    @Override
    public Boolean call() throws Exception {
        final HtmlExport htmlExport = getObjHtmlExport();

        try {
            setupTemplate(htmlExport);
            setupExportDirectory(htmlExport);
            setupOptionInfo(htmlExport);
            setupHighlighting(htmlExport, highlightTerms);
            htmlExport.setInputSource(inputStream);

            final ByteArrayOutputStream exportOutput = new ByteArrayOutputStream();
            // The session starts only after all configuration is done, and the flag is raised
            // right after so the finally block knows the session is live.
            htmlExport.startOOPSession();
            setOutOfProcessEnabled(true);

            LOGGER.debug("Html convert started...");
            htmlExport.convertTo(exportOutput);
            LOGGER.debug("Html convert done.");

            final Map<String, String> imageMap = encodeImages(htmlExport);

            // The whole converted HTML is held in memory and re-read from the byte array for image
            // embedding.
            final InputStream embedInput = new ByteArrayInputStream(exportOutput.toByteArray());
            embedImages(htmlExport, imageMap, embedInput, outputStream);

            deleteImages(imageMap.keySet());

            return true;
        } catch (final IOException ioException) {
            // Marking the flag false tells endOOPSession that the session ended with an error.
            setOutOfProcessEnabled(false);
            LOGGER.error("Unexpected error while converting file: {0}", ioException);
            throw ioException;
        } catch (final ExportException exportException) {
            setOutOfProcessEnabled(false);
            LOGGER.error("Error while converting file: {0}.", exportException.getErrorCode());
            throw exportException;
        } finally {
            // borrowObject either returns a converter or throws before the try block, so this
            // check is reached only with a borrowed object; returning it lets another task reuse
            // it.
            if (htmlExport != null) {
                htmlExport.endOOPSession(isOutOfProcessEnabled());
                htmlExportPool.returnObject(htmlExport);
            }
        }
    }

    private boolean isOutOfProcessEnabled() {
        return outOfProcessEnabled;
    }

    private void setOutOfProcessEnabled(boolean outOfProcessEnabled) {
        this.outOfProcessEnabled = outOfProcessEnabled;
    }

    private HtmlExport getObjHtmlExport() throws Exception {
        if (htmlExportPool != null) {
            // What happens when every converter is already lent out depends on the pool's
            // exhaustion setting.
            return htmlExportPool.borrowObject();
        }
        throw new IllegalStateException("HtmlExport pool is missing.");
    }

}
