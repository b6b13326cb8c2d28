/*
 * Empty Jackson mix-in that attaches the named property filter to targets.
 */
package com.hp.sync.propertyfilter;

import com.fasterxml.jackson.annotation.JsonFilter;

@JsonFilter("filter properties by name")
public class PropertyFilterMixIn {

}
