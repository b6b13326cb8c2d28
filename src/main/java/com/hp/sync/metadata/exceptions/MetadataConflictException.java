/*
 * Carries a metadata conflict together with the asset it concerns and, in some forms, the
 * competing revision and name. There are eight constructors in four pairs, one pair for each
 * superclass call: code only, code plus cause, code plus args, and code plus args plus cause. In
 * each pair the short form takes only the asset and sets revision and name to null, while the long
 * form sets all three. The getters only read these final fields, so callers must allow for a null
 * revision or name.
 */
package com.hp.sync.metadata.exceptions;

import com.hp.cmx.model.metadata.AssetId;
import com.hp.cmx.model.metadata.RevId;
import com.hp.sync.exceptions.MessageCode;
import com.hp.sync.exceptions.MetadataException;

public class MetadataConflictException extends MetadataException {

  private static final long serialVersionUID = 1L;
  /**
   * Set by every constructor from its asset argument and never changed afterwards.
   */
  private final AssetId conflictingAsset;
  private final RevId conflictingRevision;
  private final String conflictingName;

  /**
   * Short form, so getConflictingRevision and getConflictingName return null for exceptions built
   * this way.
   */
  public MetadataConflictException(MessageCode messageCode, AssetId item) {
    super(messageCode);
    conflictingAsset = item;
    conflictingRevision = null;
    conflictingName = null;
  }

  public MetadataConflictException(MessageCode messageCode, AssetId item,
      RevId conflictingRevision, String conflictingName) {
    super(messageCode);
    conflictingAsset = item;
    this.conflictingRevision = conflictingRevision;
    this.conflictingName = conflictingName;
  }

  /**
   * The cause and the message code both go to the superclass; revision and name stay null as in
   * every asset-only form.
   */
  public MetadataConflictException(MessageCode messageCode, Exception innerException, AssetId item) {
    super(messageCode, innerException);
    conflictingAsset = item;
    conflictingRevision = null;
    conflictingName = null;
  }

  public MetadataConflictException(MessageCode messageCode, Exception innerException,
      AssetId conflictingAsset, RevId conflictingRevision, String conflictingName) {
    super(messageCode, innerException);
    this.conflictingAsset = conflictingAsset;
    this.conflictingRevision = conflictingRevision;
    this.conflictingName = conflictingName;
  }

  /**
   * args go to the superclass together with the message code; this class neither reads nor checks
   * them.
   */
  public MetadataConflictException(MessageCode messageCode, String[] args, AssetId item) {
    super(messageCode, args);
    conflictingAsset = item;
    conflictingRevision = null;
    conflictingName = null;
  }

  public MetadataConflictException(MessageCode messageCode, String[] args,
      AssetId conflictingAsset, RevId conflictingRevision, String conflictingName) {
    super(messageCode, args);
    this.conflictingAsset = conflictingAsset;
    this.conflictingRevision = conflictingRevision;
    this.conflictingName = conflictingName;
  }

  public MetadataConflictException(MessageCode messageCode, String[] args,
      Exception innerException, AssetId item) {
    super(messageCode, args, innerException);
    conflictingAsset = item;
    conflictingRevision = null;
    conflictingName = null;
  }

  /**
   * Fullest form: the superclass gets code, args and cause, and this class keeps all three
   * conflict details.
   */
  public MetadataConflictException(MessageCode messageCode, String[] args,
      Exception innerException, AssetId conflictingAsset, RevId conflictingRevision,
      String conflictingName) {
    super(messageCode, args, innerException);
    this.conflictingAsset = conflictingAsset;
    this.conflictingRevision = conflictingRevision;
    this.conflictingName = conflictingName;
  }

  public AssetId getConflictingAsset() {
    return conflictingAsset;
  }

  /**
   * Null whenever the exception came from one of the four asset-only constructors.
   */
  public RevId getConflictingRevision() {
    return conflictingRevision;
  }

  public String getConflictingName() {
    return conflictingName;
  }

}
