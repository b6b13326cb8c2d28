/*
 * Times one asset search that matches every name and logs the hit count and the elapsed
 * milliseconds. The status starts GOOD and becomes WARNING only if the search or the logging
 * throws.
 */
package com.hp.cmx.tools.synthetic;

import com.hp.cmx.api.model.APISearchHit;
import com.hp.cmx.sdk.api.ResourceHelper;

import java.util.List;

public class SearchScenario implements Scenario {
    private Status status;
    private ResourceHelper resourceHelper;
    private String userId;

    public SearchScenario(ResourceHelper resourceHelper, String userId) {
        this.status = Status.GOOD;
        this.resourceHelper = resourceHelper;
        this.userId = userId;
    }

    public String getName() {
        return "Search";
    }

    public Status getStatus() {
        return status;
    }

    public void run() {
        App.syntheticTransLogger.info("Searching...");
        try {
            long startTime = System.currentTimeMillis();
            // The hit count is only logged and never checked, so zero hits still leaves the status
            // GOOD.
            List<APISearchHit> searchHits = resourceHelper.searchAssets("{name:*}");
            long stopTime = System.currentTimeMillis();
            long duration = stopTime - startTime;
            App.syntheticTransLogger.info(searchHits.size() + " hits in " + duration + " ms");
        } catch (Exception e) {
            App.syntheticTransLogger.error("Error in " + getName(), e);
            status = Status.WARNING;
        }
    }
}
