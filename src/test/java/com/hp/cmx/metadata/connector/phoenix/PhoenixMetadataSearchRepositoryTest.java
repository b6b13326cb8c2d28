/*
 * Checks Phoenix-based metadata search against assets written through the HBase metadata
 * repository on the shared minicluster. The class setup runs the search.sql script and upserts two
 * user rows. It then stores a small tree of assets, each with a revision number taken from one
 * increasing counter, so that revision order follows store order. The tests query by locality,
 * workspace, parent asset, user and group, and compare the returned names in order. The names
 * helper also checks every hit's status and its modified time against its revision.
 */
package com.hp.cmx.metadata.connector.phoenix;

import static org.junit.Assert.assertEquals;

import com.google.common.hash.Hashing;
import com.hp.cmx.model.metadata.AssetId;
import com.hp.cmx.model.metadata.AssetMetadata;
import com.hp.cmx.model.metadata.AssetQueryParams;
import com.hp.cmx.model.metadata.AssetStatus;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.cmx.model.metadata.RevId;
import com.hp.cmx.model.metadata.ScopedAssetId;
import com.hp.cmx.model.metadata.SearchHit;
import com.hp.cmx.model.metadata.SearchHits;
import com.hp.cmx.model.metadata.StorageDeviceId;
import com.hp.cmx.model.metadata.WorkspaceType;
import com.hp.sync.metadata.connector.MetadataRepository;
import com.hp.sync.metadata.connector.MetadataRepositoryFactory;
import com.hp.test.HBaseMiniCluster;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Metadata search through Phoenix on the shared HBase minicluster: the assets are stored through
 * the HBase metadata repository, the search reads them through the views of phoenix/search.sql.
 * Realm 1 has a workspace in each of two localities and a user in each of two groups; another
 * realm holds an asset of the same name in the first locality.
 */
public class PhoenixMetadataSearchRepositoryTest {
    private static final StorageDeviceId STORAGE = new StorageDeviceId(5);
    private static final Id DEVICE = new Id(77);

    /**
     * nanoTime makes the realm differ between runs, and every workspace, user and group id is an
     * offset from it, so each run's rows stay apart.
     */
    private static final Id REALM = new Id(System.nanoTime());
    /**
     * The adjacent realm holds an a.txt in the same locality, which searches in REALM must never
     * return.
     */
    private static final Id OTHER_REALM = new Id(REALM.value() + 1);
    private static final LocalityId LOCALITY = LocalityId.generate();
    private static final LocalityId LOCALITY2 = LocalityId.generate();
    private static final LocalityId LOCALITY3 = LocalityId.generate();
    private static final Id WORKSPACE = new Id(REALM.value() + 10);
    private static final Id WORKSPACE2 = new Id(REALM.value() + 11);
    private static final Id USER = new Id(REALM.value() + 20);
    private static final Id USER2 = new Id(REALM.value() + 21);
    private static final Id GROUP = new Id(REALM.value() + 30);
    private static final Id GROUP2 = new Id(REALM.value() + 31);

    private static MetadataRepository metadata;
    private static PhoenixMetadataSearchRepository search;
    /** Revisions are past times, so that the latest ones are at or before now. */
    private static long rev = System.currentTimeMillis() - 100000;
    private static ScopedAssetId root;
    private static ScopedAssetId docs;
    private static long firstRevOfA;

    @BeforeClass
    public static void storeAssets() throws Exception {
        HBaseMiniCluster.start();
        Logger.getLogger("org.apache.phoenix").setLevel(Level.WARN);
        search = new PhoenixMetadataSearchRepository();
        Connection conn = new PhoenixConnectionFactory().getConnection();
        try {
            Statement s = conn.createStatement();
            InputStream in = PhoenixSearchDao.class.getResourceAsStream("/phoenix/search.sql");
            // Removes whole-line -- comments, then runs each ;-separated statement, skipping the
            // blank pieces such as the one after the final semicolon.
            for (String sql : IOUtils.toString(in, StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "").split(";")) {
                if (!sql.trim().isEmpty()) {
                    s.execute(sql);
                }
            }
            // A single prepared upsert is reused for both user rows.
            PreparedStatement p = conn.prepareStatement("UPSERT INTO \"user\" (C, R, U, G, E, P) VALUES (?,?,?,?,?,?)");
            addUser(p, USER, GROUP, "one@example.com", LOCALITY);
            addUser(p, USER2, GROUP2, "two@example.com", LOCALITY2);
            // The upserts are committed before the connection is closed.
            conn.commit();
        } finally {
            DbUtils.closeQuietly(conn);
        }

        // The HBase repository writes the assets that the Phoenix views then read.
        metadata = MetadataRepositoryFactory.get();
        root = root(REALM, LOCALITY, WORKSPACE);
        // docs is stored before its child, because asset reads the parent back to get its
        // workspace.
        docs = store(asset(root, "docs", null, "FOLDER", 0, USER)).getScopedAssetId();
        AssetMetadata a = asset(docs, "a.txt", "txt", "FILE", 10, USER);
        store(a);
        // Keeps a.txt's first revision for the asOf searches; storing the same object again gives
        // it a new revision and raises its size from 10 to 20.
        firstRevOfA = a.getRevId().value();
        a.setSize(20L);
        store(a);
        store(asset(root, "b.pdf", "pdf", "FILE", 30, USER));
        store(asset(root(REALM, LOCALITY2, WORKSPACE2), "c.txt", "txt", "FILE", 40, USER2));
        // Same name and locality, but in the other realm.
        store(asset(root(OTHER_REALM, LOCALITY, new Id(WORKSPACE.value() + 100)), "a.txt", "txt", "FILE", 50, USER));
        // A third locality, whose creator has no row in the user table.
        store(asset(root(REALM, LOCALITY3, new Id(WORKSPACE.value() + 200)), "d.txt", "txt", "FILE", 60, new Id(USER.value() + 2)));
    }

    @Test
    public void searchesWithinALocalityFindItsLatestRevisions() {
        // Roots are included, only the latest revision of a.txt appears, and the uppercase root
        // name sorts ahead of the lowercase names.
        SearchHits hits = search.searchWithinLocality(REALM, LOCALITY, params().build());
        assertEquals(Arrays.asList("WorkspaceRoot", "a.txt", "b.pdf", "docs"), names(hits));
        SearchHit a = hits.getHits().get(1);
        assertEquals(Long.valueOf(20), a.getSize());
        assertEquals(docs, a.getParentId());
        assertEquals(USER, a.getUser());
        assertEquals(WORKSPACE, a.getWorkspaceId());

        // With allRevisions, both revisions of a.txt appear.
        assertEquals(Arrays.asList("WorkspaceRoot", "a.txt", "a.txt", "b.pdf", "docs"),
                names(search.searchWithinLocality(REALM, LOCALITY, params().allRevisions(true).build())));
        // Taken as of a.txt's first revision, b.pdf does not exist yet, since it was stored later,
        // and a.txt shows its first size of 10.
        SearchHits asOf = search.searchWithinLocality(REALM, LOCALITY, params().asOf(new Date(firstRevOfA)).build());
        assertEquals(Arrays.asList("WorkspaceRoot", "a.txt", "docs"), names(asOf));
        assertEquals(Long.valueOf(10), asOf.getHits().get(1).getSize());
        // "A%" matches a.txt despite the case, sizeStart 15 keeps the revision of size 20, and
        // docs, with size 0, drops out.
        assertEquals(Arrays.asList("a.txt"), names(search.searchWithinLocality(REALM, LOCALITY,
                params().nameValues(Arrays.asList("A%")).sizeStart(15L).statusValues(Arrays.asList("ACTIVE")).build())));
        // An extension value of "." selects the hits that have no extension: the root and the
        // folder.
        assertEquals(Arrays.asList("WorkspaceRoot", "docs"), names(search.searchWithinLocality(REALM, LOCALITY,
                params().extensionValues(Arrays.asList(".")).build())));
        // "PDF" still matches b.pdf, and a descending size order puts b.pdf (30) before a.txt
        // (20).
        assertEquals(Arrays.asList("b.pdf", "a.txt"), names(search.searchWithinLocality(REALM, LOCALITY,
                params().extensionValues(Arrays.asList("txt", "PDF")).orderAscending(false).sort("size").build())));
    }

    @Test
    public void searchesWithinLocalitiesAndWorkspacesKeepToThem() throws Exception {
        Set<LocalityId> both = new HashSet<>(Arrays.asList(LOCALITY, LOCALITY2));
        // The extension "%" still lets the extensionless roots and folder through.
        AssetQueryParams files = params().statusValues(Arrays.asList("ACTIVE", "MOVED")).extensionValues(Arrays.asList("%")).build();
        // Both localities of REALM give two roots plus a.txt, b.pdf, c.txt and docs, while
        // LOCALITY3 and the other realm stay out.
        assertEquals(Arrays.asList("WorkspaceRoot", "WorkspaceRoot", "a.txt", "b.pdf", "c.txt", "docs"),
                names(search.searchWithinLocalities(REALM, both, files)));
        // For searchWithinLocalities the workspace set excludes: naming WORKSPACE2 drops c.txt and
        // its root.
        assertEquals(Arrays.asList("WorkspaceRoot", "a.txt", "b.pdf", "docs"),
                names(search.searchWithinLocalities(REALM, both, files, Collections.singleton(WORKSPACE2))));
        assertEquals(Arrays.asList("WorkspaceRoot", "a.txt", "b.pdf", "docs"),
                names(search.searchWithinLocalities(REALM, Collections.singleton(LOCALITY), files, Collections.singleton(WORKSPACE2))));
        assertEquals(Arrays.asList("WorkspaceRoot", "c.txt"),
                names(search.searchWithinLocalities(REALM, Collections.singleton(LOCALITY2), files)));
        // For searchWithinLocality the workspace set includes, so WORKSPACE returns its tree and
        // WORKSPACE2, which lives in another locality, returns nothing.
        assertEquals(Arrays.asList("WorkspaceRoot", "a.txt", "b.pdf", "docs"),
                names(search.searchWithinLocality(REALM, LOCALITY, Collections.singleton(WORKSPACE), files)));
        assertEquals(Arrays.asList(), names(search.searchWithinLocality(REALM, LOCALITY, Collections.singleton(WORKSPACE2), files)));
        assertEquals(Arrays.asList("WorkspaceRoot", "a.txt", "b.pdf", "docs"),
                names(search.searchWithinWorkspace(REALM, LOCALITY, WORKSPACE, files)));

        // The stream form returns the open ResultSet, which the caller must close together with
        // its statement; here excluding WORKSPACE leaves LOCALITY2's root and c.txt.
        ResultSet rs = search.searchWithinLocalitiesStream(REALM, both, files, Collections.singleton(WORKSPACE));
        try {
            assertEquals(Arrays.asList("WorkspaceRoot", "c.txt"), names(rs));
        } finally {
            DbUtils.closeQuietly(null, rs.getStatement(), rs);
        }
    }

    @Test
    public void searchesWithinAssetsFindTheirChildren() {
        // Only descendants of docs are returned, not docs itself, and only the latest revision
        // unless allRevisions is set.
        assertEquals(Arrays.asList("a.txt"), names(search.searchWithinAsset(REALM, LOCALITY,
                Collections.singleton(docs), params().build())));
        assertEquals(Arrays.asList("a.txt", "a.txt"), names(search.searchWithinAsset(REALM, LOCALITY,
                Collections.singleton(docs), params().allRevisions(true).build())));
        // One level under root with type FILE gives b.pdf but not the docs folder.
        assertEquals(Arrays.asList("b.pdf"), names(search.searchWithinAssetOneLevelAsOfDate(REALM, LOCALITY,
                root, params().build(), "FILE")));
        // docs's revision is firstRevOfA - 1, so an asOf at exactly that value includes docs and
        // excludes b.pdf; a null type also admits the folder.
        assertEquals(Arrays.asList("docs"), names(search.searchWithinAssetOneLevelAsOfDate(REALM, LOCALITY,
                root, params().asOf(new Date(firstRevOfA - 1)).build(), null)));
    }

    @Test
    public void searchesWithinUsersAndGroupsFindWhatTheyCreated() {
        // Filtering by USER2 finds c.txt and fills in the email and group from that user's row.
        SearchHits hits = search.searchWithinUsersAndOrGroups(REALM, params().userValues(Arrays.asList(USER2)).build());
        assertEquals(Arrays.asList("c.txt"), names(hits));
        assertEquals("two@example.com", hits.getHits().get(0).getUserName());
        assertEquals(GROUP2, hits.getHits().get(0).getGroup());
        // GROUP covers USER's assets in REALM, roots excepted, and not the other realm's a.txt.
        assertEquals(Arrays.asList("a.txt", "b.pdf", "docs"), names(search.searchWithinUsersAndOrGroups(REALM,
                params().groupValues(Arrays.asList(GROUP)).build())));
        // User and group filters combine as a union (USER's and GROUP2's assets), and the txt
        // extension then narrows that union to a.txt and c.txt.
        assertEquals(Arrays.asList("a.txt", "c.txt"), names(search.searchWithinUsersAndOrGroups(REALM,
                params().userValues(Arrays.asList(USER)).groupValues(Arrays.asList(GROUP2)).extensionValues(Arrays.asList("txt")).build())));
        // With neither users nor groups given, the search returns the NO_HITS constant.
        assertEquals(SearchHits.NO_HITS, search.searchWithinUsersAndOrGroups(REALM, params().build()));
    }

    private static AssetQueryParams.Builder params() {
        AssetQueryParams.Builder builder = new AssetQueryParams.Builder();
        // A limit of 100 is far above the number of stored assets, so no expected list is cut
        // short.
        builder.limit(100);
        return builder;
    }

    private static void addUser(PreparedStatement p, Id user, Id group, String email, LocalityId locality) throws Exception {
        // The columns follow the upsert's order: the MD5 hash of the realm id, then realm, user,
        // group, email and locality bytes.
        p.setBytes(1, Hashing.md5().hashLong(REALM.value()).asBytes());
        p.setLong(2, REALM.value());
        p.setLong(3, user.value());
        p.setLong(4, group.value());
        p.setString(5, email);
        p.setBytes(6, locality.toByteArray());
        p.executeUpdate();
    }

    private static ScopedAssetId root(Id realm, LocalityId locality, Id workspace) {
        ScopedAssetId id = ScopedAssetId.fromParts(realm, locality, AssetId.generate());
        // Each root takes the next revision number and is created without the modified time that
        // store sets.
        metadata.createRootAssetMetadata(id, ++rev, WorkspaceType.SYNC, workspace, STORAGE);
        return id;
    }

    private static AssetMetadata asset(ScopedAssetId parent, String name, String extension, String type, long size, Id user) {
        AssetMetadata asset = new AssetMetadata();
        asset.setScopedAssetId(ScopedAssetId.fromParts(parent.getCustomerId(), parent.getLocalityId(), AssetId.generate()));
        asset.setScopedParentId(parent);
        asset.setName(name);
        asset.setExtension(extension);
        asset.setType(type);
        asset.setSize(size);
        asset.setStatus(AssetStatus.ACTIVE);
        asset.setCreatedBy(user);
        asset.setWorkspaceType(WorkspaceType.SYNC);
        // Copies the parent's workspace, so the parent must already be stored.
        asset.setWorkspaceId(metadata.getAssetMetadata(parent).getWorkspaceId());
        return asset;
    }

    /** Stores the asset as a new revision, modified a second before it. */
    private static AssetMetadata store(AssetMetadata asset) {
        // The revision doubles as a timestamp: modified is one second before it and created two
        // seconds before.
        asset.setRevId(new RevId(++rev));
        asset.setModifiedWhen(new Date(rev - 1000));
        asset.setCreatedWhen(new Date(rev - 2000));
        return metadata.storeAssetMetadata(asset, DEVICE, STORAGE);
    }

    private static List<String> names(SearchHits hits) {
        List<String> names = new ArrayList<>();
        for (SearchHit hit : hits.getHits()) {
            // every stored revision is active and was modified a second before it
            assertEquals(hit.getName(), AssetStatus.ACTIVE, hit.getStatus());
            // Roots are skipped because they were created without the modified time that store
            // derives from the revision.
            if (!"ROOT".equals(hit.getType())) {
                assertEquals(hit.getName(), hit.getRevId().value() - 1000, hit.getModifiedWhen().getTime());
            }
            names.add(hit.getName());
        }
        return names;
    }

    private static List<String> names(ResultSet rs) throws Exception {
        List<String> names = new ArrayList<>();
        while (rs.next()) {
            // The stream's name column is read by its label T1.N.
            names.add(rs.getString("T1.N"));
        }
        return names;
    }
}
