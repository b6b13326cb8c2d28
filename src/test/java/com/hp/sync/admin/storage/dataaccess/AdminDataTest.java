/*
 * Runs DAO calls against the admin database set up by TestSettings. Each call goes through run,
 * which builds a fresh database context and executes one DaoCommand. Ids and keys are new on each
 * run, so rows left from earlier runs do not affect the assertions.
 */
package com.hp.sync.admin.storage.dataaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.cmx.model.indexer.TextIndexStatus;
import com.hp.cmx.model.metadata.AgentVersion;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.IdGenerator;
import com.hp.cmx.model.metadata.ProductType;
import com.hp.sync.admin.storage.AdminDbContextBuilder;
import com.hp.sync.common.db.DaoCommand;
import com.hp.sync.common.db.DataAccessor;
import com.hp.sync.exceptions.BadRequestException;
import com.hp.test.TestSettings;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Agent versions, text indexes and ETL properties in the PostgreSQL admin database that
 * .ci/service-postgres.sh starts.
 */
public class AdminDataTest {
    @BeforeClass
    public static void settings() {
        // Settings must be loaded before run builds any database context.
        TestSettings.load();
    }

    @Test
    public void agentVersionsAreListedNewestFirst() throws Exception {
        // A unique component name lets the listing below ignore every other agent version.
        String component = "agent " + IdGenerator.newId();
        // The versions are inserted out of order on purpose.
        for (String version : new String[] { "1.9", "1.10", "1.2.7" }) {
            run((context, con) -> AgentVersionDao.create(context, con, agentVersion(component, version)));
        }
        List<AgentVersion> listed = run((context, con) -> AgentVersionDao.retrieveAllAgentVersions(context, con)).getEntries()
                .stream().filter(v -> component.equals(v.getComponent())).collect(Collectors.toList());
        // The listing compares versions numerically, part by part, so 1.10 comes before 1.9. Plain
        // string order would put 1.9 first.
        assertEquals("1.10 1.9 1.2.7", listed.stream().map(AgentVersion::getVersion).collect(Collectors.joining(" ")));
        // The newline in the supported systems text survives storage.
        assertEquals("Windows 10\nWindows 11", listed.get(0).getSupportedOperatingSystems());
        try {
            // A version with a non-numeric part must be refused with IllegalArgumentException.
            run((context, con) -> AgentVersionDao.create(context, con, agentVersion(component, "1.x")));
            fail("version 1.x stored");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void textIndexIsProvisionedOncePerGracePeriodAndEtlPropertyKept() throws Exception {
        // A new customer id means no text index exists for it yet.
        Id customer = IdGenerator.newId();
        Date now = new Date();
        Id index = IdGenerator.newId();
        run((context, con) -> TextIndexDao.provisionTextIndexByCustomerId(con, customer, index, 3600, now, TextIndexStatus.ACTIVE));
        try {
            // A second provisioning 1000 ms after the first, with the same 3600 period, must be
            // refused.
            run((context, con) -> TextIndexDao.provisionTextIndexByCustomerId(con, customer, IdGenerator.newId(), 3600,
                    new Date(now.getTime() + 1000), TextIndexStatus.ACTIVE));
            fail("provisioned twice within the grace period");
        } catch (BadRequestException expected) {
        }
        assertEquals(1, run((context, con) -> TextIndexDao.retrieveActiveTextIndexesByCustomerId(con, customer)).size());
        // Deactivating the index by its id leaves the customer with no active index.
        run((context, con) -> TextIndexDao.setTextIndexStatusByPermanentId(con, index, TextIndexStatus.INACTIVE));
        assertTrue(run((context, con) -> TextIndexDao.retrieveActiveTextIndexesByCustomerId(con, customer)).isEmpty());

        // The key includes the customer id, so each run uses its own property.
        String key = "test.extract." + customer;
        run((context, con) -> AdminDao.setETLProperty(context, con, key, now));
        // Comparing getTime checks that the date round-trips to the exact millisecond.
        assertEquals(now.getTime(), run((context, con) -> AdminDao.getETLProperty(context, con, key)).getTime());
    }

    private static AgentVersion agentVersion(String component, String version) {
        return new AgentVersion.Builder().productType(ProductType.CMX).component(component).version(version)
                .operatingSystem("Windows").downloadUrl("https://localhost/a").supportedOperatingSystems("Windows 10\nWindows 11")
                .checksum("c").build();
    }

    private static <T> T run(DaoCommand<T> command) throws Exception {
        // Each call gets its own database context from AdminDbContextBuilder, so only the database
        // carries state from one step to the next.
        return DataAccessor.executeAndClose(AdminDbContextBuilder.buildDbContext(), command);
    }
}
