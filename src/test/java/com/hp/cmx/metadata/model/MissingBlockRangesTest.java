/*
 * Exercises BlockRanges and MissingBlockRangeCalculator. BlockRanges iterates the blocks of
 * inclusive start-to-end ranges in ascending order, whatever order the ranges are given in.
 * MissingBlockRangeCalculator takes block reports in ascending order and returns the expected
 * blocks not reported as available, merged into ranges. Invalid ranges and unexpected reports are
 * rejected with a MetadataException whose message code names the rule broken.
 */
package com.hp.cmx.metadata.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.hp.cmx.model.metadata.BlockRange;
import com.hp.sync.common.model.UploadBlockStatus;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.exceptions.MetadataException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MissingBlockRangesTest {

    /**
     * Both ends are inclusive: range(5, 5) yields only block 5.
     */
    private static BlockRange range(int start, int end) {
        return new BlockRange.Builder().startRange(start).endRange(end).build();
    }

    @Test
    public void blockRangesIterateEveryBlockInOrder() {
        List<Integer> blocks = new ArrayList<>();
        // The ranges are given out of order, yet iteration still runs 0, 1, 2, 5, 8, 9.
        for (Integer block : new BlockRanges(Arrays.asList(range(8, 9), range(0, 2), range(5, 5)))) {
            blocks.add(block);
        }
        assertEquals(Arrays.asList(0, 1, 2, 5, 8, 9), blocks);
    }

    @Test
    public void skippedAndUnavailableBlocksAreReportedMissing() {
        MissingBlockRangeCalculator calculator = new MissingBlockRangeCalculator(
                new BlockRanges(Arrays.asList(range(0, 9))));
        // Block 2 is skipped, 4 is reported NOTAVAILABLE and 6 to 9 are never reported, giving
        // three missing ranges.
        calculator.reportBlock(0, UploadBlockStatus.AVAILABLE);
        calculator.reportBlock(1, UploadBlockStatus.AVAILABLE);
        calculator.reportBlock(3, UploadBlockStatus.AVAILABLE);
        calculator.reportBlock(4, UploadBlockStatus.NOTAVAILABLE);
        calculator.reportBlock(5, UploadBlockStatus.AVAILABLE);

        assertEquals(Arrays.asList(range(2, 2), range(4, 4), range(6, 9)), calculator.generateMissingBlocks());
    }

    @Test
    public void manyBlocksSkippedBeforeTheFirstReportAreReportedMissing() {
        MissingBlockRangeCalculator calculator = new MissingBlockRangeCalculator(
                new BlockRanges(Arrays.asList(range(0, 1000000))));
        // Only the last of 1,000,001 expected blocks is reported, so every block before it forms
        // one missing range.
        calculator.reportBlock(1000000, UploadBlockStatus.AVAILABLE);

        assertEquals(Arrays.asList(range(0, 999999)), calculator.generateMissingBlocks());
    }

    @Test
    public void outOfOrderExtraneousAndOverlappingBlocksAreRejected() {
        MissingBlockRangeCalculator calculator = new MissingBlockRangeCalculator(
                new BlockRanges(Arrays.asList(range(2, 2), range(5, 6))));
        calculator.reportBlock(2, UploadBlockStatus.AVAILABLE);
        // Block 3 lies between the expected ranges 2 and 5 to 6, so it is extraneous.
        assertRejected(CoreMessageCode.ExtraneousBlocksUploaded, () -> calculator.reportBlock(3, UploadBlockStatus.AVAILABLE));
        // Reporting 3 again is rejected with a different code, as a block not expected after the
        // one last reported.
        assertRejected(CoreMessageCode.BlockNumberNotExpectedAfterBlock, () -> calculator.reportBlock(3, UploadBlockStatus.AVAILABLE));
        // Jumping to 6 leaves block 5 missing.
        calculator.reportBlock(6, UploadBlockStatus.AVAILABLE);
        // 7 is past the last expected block, 6.
        assertRejected(CoreMessageCode.ExtraneousBlocksUploaded, () -> calculator.reportBlock(7, UploadBlockStatus.AVAILABLE));
        // Rejected reports leave no trace in the result; only the skipped block 5 is missing.
        assertEquals(Arrays.asList(range(5, 5)), calculator.generateMissingBlocks());

        // The two ranges share block 4.
        assertRejected(CoreMessageCode.BlockRangesOverlap, () -> new BlockRanges(Arrays.asList(range(0, 4), range(4, 6))));
        // The first range starts at 3 but ends at 1.
        assertRejected(CoreMessageCode.BlockRangeStartGreaterThanEnd, () -> new BlockRanges(Arrays.asList(range(3, 1), range(5, 6))));
    }

    /**
     * fail throws an AssertionError, which this catch does not take, so a call that returns
     * normally fails the test.
     */
    private static void assertRejected(CoreMessageCode code, Runnable call) {
        try {
            call.run();
            fail("expected " + code);
        } catch (MetadataException e) {
            assertEquals(code, e.getMessageCode());
        }
    }
}
