package com.hp.cmx.model.indexer;

import com.fasterxml.jackson.annotation.JsonFormat;

/**
 * Where an asset revision stands in full text indexing; kept with its retry count in IndexedInfo.
 * JSON carries the constant name.
 */
@JsonFormat(shape = JsonFormat.Shape.STRING)
public enum IndexingState {
    PENDING,
    INDEXED,
    FAILED
}
