package com.hp.sync.annotations;

/**
 * IntegrationTest marker interface describes an integration test.
 * This is used to mark test classes from unit-test classes
 *   
 */
public interface IntegrationTest {

}
