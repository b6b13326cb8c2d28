/*
 * Compares the block numbers a client reports against the expected block numbers and collects the
 * missing ones as ranges. The constructor loads the first expected number from the BlockRanges
 * iterator, reportBlock must then be called with strictly increasing block numbers, and
 * generateMissingBlocks ends the session. A block counts as missing when it is skipped or reported
 * with a status other than AVAILABLE. The logic relies on the iterator yielding increasing
 * numbers, and -1 is the sentinel for an exhausted iterator, so -1 must never be an expected block
 * number.
 */
package com.hp.cmx.metadata.model;

import com.hp.cmx.model.metadata.BlockRange;
import com.hp.sync.common.model.UploadBlockStatus;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.exceptions.MetadataException;

import java.util.Iterator;
import java.util.List;

public class MissingBlockRangeCalculator
{
    final private BlockRangesBuilder blockRangeBuilder = new BlockRangesBuilder();
    private final Iterator<Integer> expectedBlksIter;
    private int nextExpectedBlock = -1;
    /**
     * Starting at -1 means the first reported block must be 0 or higher.
     */
    private int lastReportBlock   = -1;
    private boolean generateCalled = false;
    public MissingBlockRangeCalculator(final BlockRanges blockRanges)
    {
        expectedBlksIter = blockRanges.iterator();
        nextExpectedBlock();
    }

    /**
     * @throws IllegalArgumentException if called after generateMissingBlocks.
     * @throws MetadataException Block number not expected after the previously reported one.
     */
    public void reportBlock(final int blockNumber, final UploadBlockStatus blockStatus)
    {
        //Make sure that this block is not being reported subsequent to the generate call.
        if( generateCalled == true)
        {
            throw new IllegalArgumentException();
        }

        // Rejects duplicates as well as out-of-order numbers; example: after block 5, reporting 5
        // or 3 throws.
        if ( blockNumber <= lastReportBlock )
        {
            throw new MetadataException(CoreMessageCode.BlockNumberNotExpectedAfterBlock,
                                        new String[] {Integer.toString(blockNumber), Integer.toString(lastReportBlock)});
        }
        // Recorded before the expected-block check, so a block that then fails as extraneous still
        // counts as the last one reported.
        lastReportBlock = blockNumber;
        reportBlockInternal(blockNumber, blockStatus);
    }

    private void reportBlockInternal( final int blockNumber, final UploadBlockStatus blockStatus)
    {

        // All expected blocks are used up, so any further block is extraneous.
        if ( -1 == this.nextExpectedBlock )
        {
            throw new MetadataException(CoreMessageCode.ExtraneousBlocksUploaded);
        }
        if ( this.nextExpectedBlock == blockNumber )
        {
            // An expected block that arrives without AVAILABLE status still counts as missing.
            if ( UploadBlockStatus.AVAILABLE != blockStatus )
            {
                blockRangeBuilder.addBlock(blockNumber);
            }
            nextExpectedBlock();
        }
        else if ( (this.nextExpectedBlock < blockNumber ))
        {
            // Expected blocks skipped before blockNumber are recorded as missing.
            while ( -1 != this.nextExpectedBlock && this.nextExpectedBlock < blockNumber )
            {
                blockRangeBuilder.addBlock(this.nextExpectedBlock);
                nextExpectedBlock();
            }
            // Recurses once after all skipped expected blocks. Example: expected 1,2,3,4 and report 4
            // adds 1, 2 and 3 as missing, then handles 4.
            reportBlockInternal(blockNumber, blockStatus);
        }
        else
        {
            // Reached when blockNumber falls between expected numbers; example: expected 2 then 5,
            // reporting 3 after 2 finds 5 as the next expected and throws.
            throw new MetadataException(CoreMessageCode.ExtraneousBlocksUploaded);
        }
    }

    /**
     * Only the first call adds the remaining expected blocks and blocks further reports; later
     * calls ask the builder for ranges again without adding anything.
     */
    public  List<BlockRange> generateMissingBlocks()
    {
        if( generateCalled == false )
        {
            while( -1 != this.nextExpectedBlock )
            {
                blockRangeBuilder.addBlock(this.nextExpectedBlock);
                nextExpectedBlock();
            }
            generateCalled = true;
        }
        return blockRangeBuilder.generateBlockRanges();
    }

    /**
     * Sets the -1 sentinel when the iterator is exhausted; the boolean result is not used by the
     * callers here.
     */
    private boolean nextExpectedBlock()
    {
        if (expectedBlksIter.hasNext()) {
            nextExpectedBlock = expectedBlksIter.next();
            return true;
        }
        else
        {
            nextExpectedBlock = -1;
            return false;
        }
    }
}
