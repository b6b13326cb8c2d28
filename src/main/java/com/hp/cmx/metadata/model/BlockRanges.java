/*
 * Wraps a sorted set of block ranges and iterates over every block number they cover, range after
 * range. The TreeSet orders ranges by BlockRange's own ordering and drops any range that compares
 * equal to one already present. Iteration goes through the inner iterator, which walks the set's
 * iterator and, within each range, that range's own Integer iterator.
 */
package com.hp.cmx.metadata.model;

import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.BlockRange;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.TreeSet;

public final class BlockRanges implements Iterable<Integer>{
    private final TreeSet<BlockRange> blockRanges = new TreeSet<>();

    public BlockRanges(final List<BlockRange> blockRanges){
        // Copies the ranges into the set, so later changes to the given list do not affect this
        // object.
        this.blockRanges.addAll(blockRanges);
    }

	@Override
	public Iterator<Integer> iterator() {
        return new BlockRangesIterator();
	}

	@Override
	public boolean equals(final Object other) {
		if (other == null)
			return false;

		if (getClass() != other.getClass()) {
			return false;
		}

		final BlockRanges otherBlockRanges = (BlockRanges) other;

		return Objects.equal(this.blockRanges, otherBlockRanges.blockRanges);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(this.blockRanges);
	}

	@Override
	public String toString() {
		return Objects.toStringHelper(this)
				.add("Blocks", this.blockRanges)
				.toString();
	}

	class BlockRangesIterator implements Iterator<Integer> {
        Iterator<BlockRange> blockRangesIterator = null;
        Iterator<Integer> blockRangeIterator = null;

        /**
         * For an empty set the inner range iterator stays null, which hasNext and next both treat
         * as exhausted.
         */
        BlockRangesIterator() {
        	blockRangesIterator = blockRanges.iterator();
            if (blockRangesIterator.hasNext()) {
            	blockRangeIterator = blockRangesIterator.next().iterator();
            }
        }

        @Override
        public boolean hasNext() {
        	if (null != blockRangeIterator) {
	            	if (blockRangeIterator.hasNext()) {
	            		return true;
	            	} else {
	            		// Once the current range is used up, more blocks exist only if another
	            		// range follows; next then moves on to it.
	            		return blockRangesIterator.hasNext();
	            	}
        	}
            return false;
        }

        @Override
        public Integer next() throws NoSuchElementException {
        	if (null != blockRangeIterator) {
	            	if (blockRangeIterator.hasNext()) {
	            		return  blockRangeIterator.next();
	            	} else {
	                	if (blockRangesIterator.hasNext()) {
	                		// Moves to the next range and returns its first block; for example,
	                		// ranges 1–2 and 5–6 yield 1, 2, 5, 6.
	                		blockRangeIterator = (blockRangesIterator.next()).iterator();
	                		return  blockRangeIterator.next();
	                	}
	            	}
        	}
            throw new NoSuchElementException();
        }

        @Override
        public void remove()  throws UnsupportedOperationException {
            throw new UnsupportedOperationException("remove from BlockRanges is not supported.");
        }
	}
}
