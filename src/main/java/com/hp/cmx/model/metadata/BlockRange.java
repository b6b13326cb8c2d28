package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.exceptions.MetadataException;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Manages block lists when downloading or uploading a
 * data file in segments.  The start and end values represent
 * An inclusive range of blocks from the block list.
 * The BlockRange is used to identify blocks on the wire
 * and in metadata manifests.
 * 
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = BlockRange.Builder.class)
public final class BlockRange implements Comparable<BlockRange>, Iterable<Integer>
{
    /**
     * Both ends are inclusive: start 2 and end 4 cover blocks 2, 3 and 4.
     */
    private final int startRange;
    private final int endRange;

    /**
     * Constructor needed for serialization
     */
    private BlockRange()
    {
        // 0 to 0 is the single block 0, a valid range.
        startRange = 0;
        endRange = 0;
    }

    /**
     * Constructor
     *
     * @param builder the builder that will specify the start block number and the end block number
     */
    private BlockRange( final Builder builder )
    {
        startRange = builder.startRange;
        endRange = builder.endRange;
    }

    /**
     * Gets the start number for the BlockRange (inclusive).
     *
     * @return The start block number for the range
     */
    @JsonProperty( "start" )
    public int getStartRange()
    {
        return startRange;
    }

    /**
     * Gets the end number for the BlockRange (inclusive).
     *
     * @return The end block number for the range.
     */
    @JsonProperty( "end" )
    public int getEndRange()
    {
        return endRange;
    }

    /**
     * Provides an iterator instance for a BlockRange object.  This method allows clients to get the
     * iterator for a BlockRange object without knowing the internal implementation of it.
     *
     * @return The iterator for the BlockRange
     */
    @Override
    public Iterator<Integer> iterator()
    {
        // Creating the iterator validates the range, so an invalid range throws MetadataException
        // here rather than during iteration.
        return new BlockRangeIterator();
    }

    /**
     * Compares two BlockRange objects
     * This method compares this BlockRange object with the specified object.
     * Method returns a negative value if this BlockRange object precedes the specified object,
     * zero if they are equal,
     * and a positive value if this BlockRange object follows the specified object
     *
     * @param other
     * @return the difference of the start blocks
     * @throws MetadataException if either range is invalid or the ranges overlap
     */
    @Override
    public int compareTo( final BlockRange other ) throws MetadataException
    {
        // validate both blocklists. This is done here to preserve any method contracts.
        this.validateRange();
        // Ranges are not checked when built, so both are validated before any comparison.
        other.validateRange();

        // Both starts are non-negative after validation, so this difference cannot overflow.
        // Example: [0,4] against [5,9] gives -5.
        int nReturn = this.startRange - other.startRange;
        if ( nReturn > 0 )
        {
            // This range starts later, so it overlaps when it begins at or before the other's end.
            // Example: [4,9] against [0,4] throws.
            if ( this.startRange <= other.endRange )
            {
                throw new MetadataException( CoreMessageCode.BlockRangesOverlap,
                                             new String[]{Integer.toString( this.startRange ), Integer.toString( this.endRange ),
                                                     Integer.toString( other.startRange ), Integer.toString( other.endRange )} );
            }
        }
        else if ( nReturn < 0 )
        {
            // This range starts earlier, so it overlaps when it ends at or after the other's
            // start.
            if ( this.endRange >= other.startRange )
            {
                throw new MetadataException( CoreMessageCode.BlockRangesOverlap,
                                             new String[]{Integer.toString( this.startRange ), Integer.toString( this.endRange ),
                                                     Integer.toString( other.startRange ), Integer.toString( other.endRange )} );
            }
        }
        else // If the start blocks are equal then the end blocks must be equal for it to be a valid block overlap.
        {
            // Equal starts are accepted only for identical ranges: [3,3] against [3,3] gives 0,
            // while [3,5] against [3,7] throws.
            if ( this.endRange != other.endRange )
            {
                throw new MetadataException( CoreMessageCode.BlockRangesOverlap,
                                             new String[]{Integer.toString( this.startRange ), Integer.toString( this.endRange ),
                                                     Integer.toString( other.startRange ), Integer.toString( other.endRange )} );
            }
        }
        return nReturn;
    }

    /**
     * Validates the start and end range for a BlockRange
     * This is an internal method used by BlockRange objects to verify their start and end values.
     */
    private void validateRange()
    {
        // Negative values are rejected before order, so [-1,-2] reports an invalid value rather
        // than start greater than end.
        if ( this.startRange < 0 || this.endRange < 0 )
        {
            throw new MetadataException( CoreMessageCode.BlockRangeContainsInvalidValue );
        }

        if ( this.startRange > this.endRange )
        {
            throw new MetadataException( CoreMessageCode.BlockRangeStartGreaterThanEnd,
                                         new String[]{Integer.toString( this.startRange ), Integer.toString( this.endRange )} );
        }
    }

    /**
     * This method compares this BlockRange object with the specified object.
     *
     * @param other - the object to be compared
     * @return true if the specified object is equal to this BlockRange object
     * false otherwise
     */
    @Override
    public boolean equals( final Object other )
    {
        if ( other == null )
        {
            return false;
        }

        if ( this.getClass() != other.getClass() )
        {
            return false;
        }

        final BlockRange otherBlockRange = (BlockRange) other;

        // Ranges are equal only when both ends match; no validation happens here.
        return Objects.equal( this.startRange, otherBlockRange.startRange ) && Objects.equal( this.endRange, otherBlockRange.endRange );
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode( startRange, endRange );
    }

    @Override
    public String toString()
    {
        return Objects.toStringHelper( this ).add( "start", this.startRange ).add( "end", this.endRange ).toString();
    }

    /**
     * Builder for construction of various combinations of BlockRange objects
     */
    public static class Builder
    {
        /**
         * endRange also defaults to 0, so a bare build() gives the single block 0. build() does
         * not validate.
         */
        private int startRange = 0; // default the start range to 0.
        private int endRange;

        @JsonProperty( "start" )
        public Builder startRange( final int startRange )
        {
            this.startRange = startRange;
            return this;
        }

        @JsonProperty( "end" )
        public Builder endRange( final int endRange )
        {
            this.endRange = endRange;
            return this;
        }


        public BlockRange build()
        {
            return new BlockRange( this );
        }

    }

    /**
     * BlockRangeIterator class is specifically contains the logic for BlockRange to provide the iterator
     * over its collection.
     * <p/>
     * Note: BlockRangeIterator is defined inside the BlockRange because it needs to access the private members
     * for block start and end.
     */
    class BlockRangeIterator implements Iterator<Integer>
    {

        /**
         * Field initializers run before the constructor body, so this reads startRange before
         * validateRange runs; both ends are final, so that order is harmless.
         */
        private int currentIndex = startRange;
        /**
         * Starts true because a valid range always holds at least one block.
         */
        private boolean hasNext = true;

        /**
         * Constructor for BlockRangeIterator
         */
        BlockRangeIterator()
        {
            // Make sure the range is valid before providing the iterator is available.
            validateRange();
        }

        @Override
        public boolean hasNext()
        {
            return hasNext;
        }

        @Override
        public Integer next() throws NoSuchElementException
        {
            if ( !hasNext() )
            {
                throw new NoSuchElementException();
            }
            // A flag marks the last block instead of a currentIndex > endRange test; with endRange
            // at Integer.MAX_VALUE the increment wraps, and that test would never stop.
            if ( currentIndex == endRange )
            {
                hasNext = false;
            }
            return currentIndex++;
        }

        @Override
        public void remove() throws UnsupportedOperationException
        {
            // The range is immutable, so there is nothing to remove.
            throw new UnsupportedOperationException( "remove from a BlockRange is not supported." );
        }
    }
}
