/*
 * At web-application startup, creates a PartnerMekProvider and has it set the partner encryption
 * key. Nothing is done at shutdown.
 */
package com.hp.sync.api.listeners;

import com.hp.sync.partner.provider.PartnerMekProvider;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class PartnerMekListener implements ServletContextListener {
	private PartnerMekProvider partnerMekProvider;
	
    @Override
    public void contextInitialized(ServletContextEvent arg0) {
    	this.partnerMekProvider = new PartnerMekProvider();
		partnerMekProvider.setPartnerEncryptionKey();
	}

    /**
     * The provider is neither released nor notified when the context is destroyed.
     */
    @Override
	public void contextDestroyed(ServletContextEvent arg0) {
	}

}
