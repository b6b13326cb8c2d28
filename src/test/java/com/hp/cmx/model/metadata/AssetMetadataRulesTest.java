/*
 * Covers two checks on AssetMetadata. Its metadata text is the name, then the size, then the
 * modified and created times in ISO form to the second. The signature is the Base64 SHA-1 of that
 * text's UTF-8 bytes, so renaming after signing makes validateMetadataSignature throw.
 * ObjectValidator gathers every broken constraint into a single ValidationException whose message
 * names each property, one ';'-separated part per violation.
 */
package com.hp.cmx.model.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.cmx.model.validators.ObjectValidator;
import com.hp.sync.common.model.MetadataSignatureType;
import com.hp.sync.exceptions.BadRequestException;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.exceptions.ValidationException;
import com.hp.sync.exceptions.ValidationMessageCode;
import com.hp.sync.util.DateTimeSupport;
import com.hp.test.TestSettings;

import java.security.MessageDigest;
import java.util.Base64;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Bean validation with the custom constraints, and the metadata signature clients send.
 */
public class AssetMetadataRulesTest {

    @BeforeClass
    public static void settings() {
        TestSettings.load();
    }

    /**
     * Builds metadata that passes validation and signs its own current text, so any later change
     * to name, size or dates breaks the signature.
     */
    private static AssetMetadata signed() throws Exception {
        AssetMetadata metadata = new AssetMetadata();
        metadata.setName("report.pdf");
        metadata.setType("file");
        metadata.setSize(5L);
        metadata.setRevId(new RevId(1L));
        metadata.setCreatedWhen(DateTimeSupport.parseIso("2015-03-01T00:00:00.000Z"));
        metadata.setModifiedWhen(DateTimeSupport.parseIso("2015-03-04T05:06:07.089Z"));
        metadata.setMetadataSignatureType(MetadataSignatureType.SHA1);
        metadata.setMetadataSignature(metadata.computeMetadataSignature(MetadataSignatureType.SHA1, metadata.getMetadataText()));
        return metadata;
    }

    @Test
    public void metadataSignatureIsSha1OfNameSizeAndDates() throws Exception {
        AssetMetadata metadata = signed();
        // The milliseconds of the modified time do not appear in the text.
        String text = "report.pdf52015-03-04T05:06:07Z2015-03-01T00:00:00Z";
        assertEquals(text, metadata.getMetadataText());
        // The expected signature is recomputed independently with the JDK digest and encoder.
        assertEquals(Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))),
                metadata.getMetadataSignature());
        // Returns normally while the stored signature matches.
        metadata.validateMetadataSignature();

        metadata.setName("renamed.pdf");
        try {
            metadata.validateMetadataSignature();
            fail("changed name kept its signature");
        } catch (BadRequestException e) {
            assertEquals(CoreMessageCode.MetadataSignatureMismatch, e.getMessageCode());
        }
    }

    @Test
    public void validatorAcceptsValidMetadataAndReportsEachBrokenConstraint() throws Exception {
        ObjectValidator validator = new ObjectValidator();
        // A correctly signed instance raises nothing.
        validator.validate(signed());

        AssetMetadata invalid = signed();
        // Four properties are broken at once: the block size, the signature, a negative revision
        // id and an empty name.
        invalid.setBlockSize(512);
        invalid.setMetadataSignature(Base64.getEncoder().encodeToString(new byte[16]));
        invalid.setRevId(new RevId(-5L));
        invalid.setName("");
        try {
            validator.validate(invalid);
            fail("invalid metadata accepted");
        } catch (ValidationException e) {
            assertEquals(ValidationMessageCode.ValidationError, e.getMessageCode());
            assertTrue(e.getMessage(), e.getMessage().startsWith("Validation failed: "));
            for (String property : new String[] {"blockSize", "metadataSignature", "revId", "name"}) {
                // Each property name is followed by a space in the message.
                assertTrue(e.getMessage(), e.getMessage().contains(property + " "));
            }
            // Exactly four ';'-separated parts, one per violation, so no other constraint is
            // reported.
            assertEquals(4, e.getMessage().split(";").length);
        }
    }
}
