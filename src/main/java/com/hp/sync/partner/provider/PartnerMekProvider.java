/*
 * Walks every partner id returned by PartnerStorage and calls addEncryption on each, one at a
 * time. The first exception ends the loop and is only logged, so partners after the failing one go
 * unprocessed in that run.
 */
package com.hp.sync.partner.provider;

import com.hp.cmx.model.metadata.Id;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;
import com.hp.sync.partner.storage.PartnerStorage;

import java.util.List;

public class PartnerMekProvider {
    private static final ISyncLogger LOGGER = LogManager.getLogger(PartnerMekProvider.class);

    public void setPartnerEncryptionKey() {
        LOGGER.info("Starting background process, for setting partner encryption key.");

        try {
            PartnerStorage partnerStore = new PartnerStorage();

            List<Id> partnerIds = partnerStore.getPartnerIds();

            for (Id partnerId : partnerIds) {
                partnerStore.addEncryption(partnerId);
            }
        } catch (Exception e) {
            LOGGER.error(e, e.getMessage());
        }
    }
}
