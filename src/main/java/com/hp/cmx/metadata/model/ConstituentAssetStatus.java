package com.hp.cmx.metadata.model;

import com.fasterxml.jackson.annotation.JsonFormat;

/**
 * Serialized by constant name, so renaming a constant changes the JSON. The numeric value is what
 * the upload_compound_constituent table stores, and fromValue reads it back.
 */
@JsonFormat(shape = JsonFormat.Shape.STRING)
public enum ConstituentAssetStatus {
   /**
    * The constituent asset is in an unknown state.
    */
   UNKNOWN(0),

   /**
    * The asset is currently active.
    */
   ACTIVE(1),

   /**
    * The asset has been deleted.
    */
   DELETED(2),

   /**
    * The asset's commit is pending.
    */
   COMMITPENDING(3),

   /**
    * The asset has been committed.
    */
   COMMITTED(4);

   private int value;

   ConstituentAssetStatus(int value) {
       this.value = value;
   }

   /**
    * Any value not listed here, including 0 and negatives, maps to UNKNOWN.
    */
   public static ConstituentAssetStatus fromValue(final int value) {
       switch (value) {
           case 1: {
               return ACTIVE;
           }
           case 2: {
               return DELETED;
           }
           case 3: {
               return COMMITPENDING;
           }
           case 4: {
               return COMMITTED;
           }
           default: {
               return UNKNOWN;
           }
       }
   }

   public int getValue() {
       return value;
   }
}
