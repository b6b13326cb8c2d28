/*
 * Turns a stream of reported block numbers into a list of contiguous block ranges. Callers report
 * blocks through reportBlock in strictly increasing order, then call generateBlockRanges to close
 * the open range; after that, any further report is rejected.
 */
package com.hp.cmx.metadata.model;

import com.hp.cmx.model.metadata.BlockRange;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.exceptions.MetadataException;

import java.util.ArrayList;
import java.util.List;

public class BlockRangesBuilder {
    private List<BlockRange> blockRanges = new ArrayList<>();
    /**
     * -1 marks that no range is open yet. Valid block numbers are 0 or more, so it never matches a
     * real block.
     */
    private int startBR = -1;
    private int lastBlock = -1;
    private int lastReportBlock = -1;
    private boolean generateCalled =false;

    public void reportBlock(int blockNumber) {
        reportBlockValidation(blockNumber);
        addBlock(blockNumber);
    }

    protected void reportBlockValidation(int blockNumber) {
        if (this.generateCalled) {
            throw new IllegalArgumentException();
        }
        if (0 > blockNumber) {
            throw new MetadataException(CoreMessageCode.BlockRangeContainsInvalidValue);
        }
        // Rejects repeated and out-of-order blocks. Because lastReportBlock starts at -1, block 0
        // is accepted as the first report.
        if (blockNumber <= this.lastReportBlock) {
            throw new MetadataException(CoreMessageCode.BlockNumberNotExpectedAfterBlock,
                                        new String[]{Integer.toString(blockNumber),
                                                     Integer.toString(this.lastReportBlock)});
        }
        this.lastReportBlock = blockNumber;
    }

    // Extends the current range or closes it and starts a new one when there is a gap
    protected void addBlock(int blockNumber) {

        if (-1 == this.startBR) {
            this.startBR = blockNumber;
        } else if ((this.lastBlock + 1) < blockNumber) {
            closeBlockRange();
            this.startBR = blockNumber;
        }
        this.lastBlock = blockNumber;
    }

    public List<BlockRange> generateBlockRanges() {
        if (!this.generateCalled) {
            // Closes the last open range only once. Later calls return the same internal list
            // without adding to it, and if no blocks were reported the list is empty.
            if (-1 != this.startBR) {
                closeBlockRange();
            }
            this.generateCalled = true;
        }

        return this.blockRanges;
    }

    private void closeBlockRange() {
        BlockRange blockRange = new BlockRange.Builder().startRange(this.startBR).endRange(this.lastBlock).build();
        this.blockRanges.add(blockRange);
    }
}
