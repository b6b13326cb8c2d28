/*
 * Builds one shared fixture before any test runs, and the tests only read it. Six assets go in
 * through insert, a seventh write adds a second revision of a.txt, and the workspace and fact
 * report rows are written over plain JDBC. Every revision id comes from the static counter rev,
 * which each revise call advances by 1000 ms, so ids rise in creation order. With a start value R:
 * the folder is R+1000, a.txt R+2000, b.pdf R+3000, c.txt R+4000, the other realm's a.txt R+5000,
 * e.txt R+6000, a.txt's second revision R+7000 and shared.txt R+8000. names() turns each result
 * into a name list and checks every hit's status and timestamps.
 */
package com.hp.cmx.metadata.connector.vertica;

import static org.junit.Assert.assertEquals;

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
import com.hp.test.TestSettings;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.dbutils.DbUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Metadata search and insert through Vertica, on the PostgreSQL stand-in of
 * db/postgres/4-vertica-search.sql. The assets go in through the repository's insert; the report
 * tables the users-and-groups search reads are filled here. Realm 1 has a workspace in each of two
 * localities and assets in a third; another realm holds an asset of the same name in the first.
 */
public class VerticaMetadataSearchRepositoryTest {
    /**
     * Every other numeric id below is a fixed offset from this clock-based value, so rows that
     * earlier runs wrote into the same tables carry different realm, workspace, user and group
     * ids.
     */
    private static final Id REALM = new Id(System.nanoTime());
    private static final Id OTHER_REALM = new Id(REALM.value() + 1);
    private static final LocalityId LOCALITY = LocalityId.generate();
    private static final LocalityId LOCALITY2 = LocalityId.generate();
    private static final LocalityId LOCALITY3 = LocalityId.generate();
    /**
     * Workspace offsets +100, +200 and +300 are also used below. +100 belongs to the other realm's
     * asset, +200 belongs to e.txt and has no workspace row, and +300 holds shared.txt, which
     * exists only as a fact row.
     */
    private static final Id WORKSPACE = new Id(REALM.value() + 10);
    private static final Id WORKSPACE2 = new Id(REALM.value() + 11);
    private static final Id USER = new Id(REALM.value() + 20);
    private static final Id USER2 = new Id(REALM.value() + 21);
    private static final Id GROUP = new Id(REALM.value() + 30);
    private static final Id GROUP2 = new Id(REALM.value() + 31);

    private static VerticaMetadataSearchRepository search;
    /**
     * Starting 100 s in the past keeps all eight revisions in the past: the last is at start +
     * 8000 ms, about 92 s before now, so an asOf of the current time covers every one of them.
     */
    private static long rev = System.currentTimeMillis() - 100000;
    private static ScopedAssetId root;
    private static ScopedAssetId docs;
    private static AssetMetadata a;
    /**
     * Holds a.txt's first revision id (R+2000) after revise replaces it, so that revision can be
     * rebuilt for the fact table and used to bound the asOf and modifiedWhenStart searches.
     */
    private static long firstRevOfA;

    @BeforeClass
    public static void insertAssets() throws Exception {
        TestSettings.load();
        search = new VerticaMetadataSearchRepository();
        // root is a generated id that is never inserted; it only serves as the parent of docs,
        // b.pdf and shared.txt and fixes their realm and locality.
        root = ScopedAssetId.fromParts(REALM, LOCALITY, AssetId.generate());
        AssetMetadata folder = asset(root, "docs", null, "FOLDER", 0, WORKSPACE);
        docs = folder.getScopedAssetId();
        a = asset(docs, "a.txt", "txt", "FILE", 10, WORKSPACE);
        firstRevOfA = a.getRevId().value();
        AssetMetadata b = asset(root, "b.pdf", "pdf", "FILE", 30, WORKSPACE);
        AssetMetadata c = asset(ScopedAssetId.fromParts(REALM, LOCALITY2, AssetId.generate()), "c.txt", "txt", "FILE", 40, WORKSPACE2);
        // Same name and locality as a.txt but in OTHER_REALM, so a realm-scoped search that let it
        // through would show a second a.txt.
        AssetMetadata other = asset(ScopedAssetId.fromParts(OTHER_REALM, LOCALITY, AssetId.generate()), "a.txt", "txt", "FILE", 50,
                new Id(WORKSPACE.value() + 100));
        // LOCALITY3 is outside every locality set searched below, so e.txt must never appear.
        AssetMetadata far = asset(ScopedAssetId.fromParts(REALM, LOCALITY3, AssetId.generate()), "e.txt", "txt", "FILE", 60,
                new Id(WORKSPACE.value() + 200));
        // Inserting a list returns the number of rows written, one per asset.
        assertEquals(6, search.insert(Arrays.asList(folder, a, b, c, other, far)));
        a.setSize(20L);
        // Gives a.txt a second revision at R+7000 with size 20, while its first revision (size 10
        // at R+2000) stays stored.
        revise(a);
        assertEquals(1, search.insert(a));

        // The users-and-groups search reads these report tables, and insert does not fill them.
        Connection conn = new VerticaConnectionFactory().getConnection();
        try {
            // Column order matches the values array in workspace(): workspace id, type, realm,
            // locality, user, group, email.
            PreparedStatement w = conn.prepareStatement("INSERT INTO reports.workspace_dim VALUES (?,?,?,?,?,?,?)");
            workspace(w, WORKSPACE, "SYNC", REALM, USER, GROUP, "one@example.com");
            workspace(w, WORKSPACE2, "BACKUP", REALM, USER2, GROUP2, "two@example.com");
            // Uses the same user and group ids as WORKSPACE but in OTHER_REALM, so the user and
            // group searches must still keep to REALM.
            workspace(w, new Id(WORKSPACE.value() + 100), "SYNC", OTHER_REALM, USER, GROUP, "one@example.com");
            workspace(w, new Id(WORKSPACE.value() + 300), "SHARE", REALM, USER, GROUP, "one@example.com");
            PreparedStatement f = conn.prepareStatement("INSERT INTO reports.asset_metadata_fact VALUES (?,?,?,?,?,?,?,?,?,?,?)");
            // a is still at its second revision here, so this writes its R+7000 row; e.txt gets no
            // fact row.
            for (AssetMetadata asset : Arrays.asList(folder, a, b, c, other)) {
                fact(f, asset);
            }
            // The static a is rewound to its first revision (size 10, id R+2000, modified R+1500)
            // to add that row too; the tests afterwards read only its scoped id.
            a.setSize(10L);
            a.setRevId(new RevId(firstRevOfA));
            a.setModifiedWhen(new Date(firstRevOfA - 500));
            fact(f, a);
            // shared.txt sits under root in a SHARE workspace owned by USER and GROUP and is
            // written only as a fact row; the group search below expects no shared.txt hit.
            AssetMetadata shared = asset(root, "shared.txt", "txt", "FILE", 70, new Id(WORKSPACE.value() + 300));
            fact(f, shared);
        } finally {
            // closeQuietly swallows any close failure, so an exception from the inserts above is
            // the one that propagates.
            DbUtils.closeQuietly(conn);
        }
    }

    @Test
    public void searchesWithinALocalityFindItsLatestRevisions() {
        // Default parameters give one hit per asset, its latest revision, limited to REALM and
        // LOCALITY; the other realm's a.txt, c.txt and e.txt are all left out.
        SearchHits hits = search.searchWithinLocality(REALM, LOCALITY, params().build());
        assertEquals(Arrays.asList("a.txt", "b.pdf", "docs"), names(hits));
        SearchHit hit = hits.getHits().get(0);
        // 20 is the size of a.txt's second revision, not its first.
        assertEquals(Long.valueOf(20), hit.getSize());
        assertEquals(docs, hit.getParentId());
        assertEquals(a.getScopedAssetId(), hit.getAssetId());
        assertEquals(WORKSPACE, hit.getWorkspaceId());

        // With allRevisions, both stored revisions of a.txt are returned.
        assertEquals(Arrays.asList("a.txt", "a.txt", "b.pdf", "docs"),
                names(search.searchWithinLocality(REALM, LOCALITY, params().allRevisions(true).build())));
        // At asOf R+2000, a.txt's first revision (id R+2000, modified R+1500) and the folder
        // (R+1000) fall within the bound. b.pdf (R+3000) and a.txt's second revision (R+7000) do
        // not, hence size 10.
        SearchHits asOf = search.searchWithinLocality(REALM, LOCALITY, params().asOf(new Date(firstRevOfA)).build());
        assertEquals(Arrays.asList("a.txt", "docs"), names(asOf));
        assertEquals(Long.valueOf(10), asOf.getHits().get(0).getSize());
        // The pattern "A%" matches a.txt despite the case, status "active" matches ACTIVE, and
        // sizeStart 15 is met by the latest size of 20.
        assertEquals(Arrays.asList("a.txt"), names(search.searchWithinLocality(REALM, LOCALITY,
                params().nameValues(Arrays.asList("A%")).sizeStart(15L).statusValues(Arrays.asList("active")).build())));
        // Filtering on modified time from R+2000 keeps a.txt (latest modified R+6500) and b.pdf
        // (modified R+2500) but drops docs, modified at R+500.
        assertEquals(Arrays.asList("a.txt", "b.pdf"), names(search.searchWithinLocality(REALM, LOCALITY,
                params().modifiedWhenStart(new Date(firstRevOfA)).build())));
        // The "." extension value matches only the folder, the one asset here stored with a null
        // extension.
        assertEquals(Arrays.asList("docs"), names(search.searchWithinLocality(REALM, LOCALITY,
                params().extensionValues(Arrays.asList(".")).build())));
    }

    @Test
    public void searchesWithinLocalitiesAndWorkspacesKeepToThem() {
        Set<LocalityId> both = new HashSet<>(Arrays.asList(LOCALITY, LOCALITY2));
        AssetQueryParams files = params().statusValues(Arrays.asList("active", "moved")).build();
        // Across both localities, c.txt joins the results; e.txt in LOCALITY3 stays out.
        assertEquals(Arrays.asList("a.txt", "b.pdf", "c.txt", "docs"), names(search.searchWithinLocalities(REALM, both, files)));
        // With this overload, the given workspace set removes c.txt, the only hit in WORKSPACE2.
        assertEquals(Arrays.asList("a.txt", "b.pdf", "docs"),
                names(search.searchWithinLocalities(REALM, both, files, Collections.singleton(WORKSPACE2))));
        // Here the workspace set keeps hits in WORKSPACE, which holds all three LOCALITY assets;
        // WORKSPACE2 holds none of them and gives an empty list.
        assertEquals(Arrays.asList("a.txt", "b.pdf", "docs"),
                names(search.searchWithinLocality(REALM, LOCALITY, Collections.singleton(WORKSPACE), files)));
        assertEquals(Arrays.asList(), names(search.searchWithinLocality(REALM, LOCALITY, Collections.singleton(WORKSPACE2), files)));
        assertEquals(Arrays.asList("a.txt", "b.pdf", "docs"), names(search.searchWithinWorkspace(REALM, LOCALITY, WORKSPACE, files)));
        // Every revision is at least about 92 s old, so asOf now gives the same latest revisions
        // as no asOf at all.
        assertEquals(Arrays.asList("a.txt", "b.pdf", "docs"),
                names(search.searchWithinWorkspace(REALM, LOCALITY, WORKSPACE, params().asOf(new Date()).build())));
    }

    @Test
    public void searchesWithinAssetsFindTheirChildren() {
        // Only direct children of docs are returned, and only a.txt's latest revision unless
        // allRevisions is set.
        assertEquals(Arrays.asList("a.txt"), names(search.searchWithinAsset(REALM, LOCALITY, Collections.singleton(docs), params().build())));
        assertEquals(Arrays.asList("a.txt", "a.txt"), names(search.searchWithinAsset(REALM, LOCALITY,
                Collections.singleton(docs), params().allRevisions(true).build())));
        // One level below root with type FILE: b.pdf is a file child, docs is a folder and a.txt
        // is a grandchild.
        assertEquals(Arrays.asList("b.pdf"), names(search.searchWithinAssetOneLevelAsOfDate(REALM, LOCALITY,
                root, params().build(), "FILE")));
        // At R+2000 with no type given, only docs (R+1000) has a revision under root; b.pdf starts
        // at R+3000.
        assertEquals(Arrays.asList("docs"), names(search.searchWithinAssetOneLevelAsOfDate(REALM, LOCALITY,
                root, params().asOf(new Date(firstRevOfA)).build(), null)));
    }

    @Test
    public void searchesWithinUsersAndGroupsFindWhatTheyOwn() {
        // USER2 owns only WORKSPACE2, so its one hit is c.txt, which also carries the workspace
        // row's email, group and locality.
        SearchHits hits = search.searchWithinUsersAndOrGroups(REALM, params().userValues(Arrays.asList(USER2)).build());
        assertEquals(Arrays.asList("c.txt"), names(hits));
        assertEquals("two@example.com", hits.getHits().get(0).getUserName());
        assertEquals(GROUP2, hits.getHits().get(0).getGroup());
        // workspace() writes LOCALITY2 for WORKSPACE2, matching where c.txt was inserted.
        assertEquals(LOCALITY2, hits.getHits().get(0).getLocalityId());
        // GROUP also owns the other realm's workspace and the +300 SHARE workspace, yet only the
        // assets of REALM's WORKSPACE are expected.
        assertEquals(Arrays.asList("a.txt", "b.pdf", "docs"), names(search.searchWithinUsersAndOrGroups(REALM,
                params().groupValues(Arrays.asList(GROUP)).build())));
        // Hits of USER (a.txt via WORKSPACE) and of GROUP2 (c.txt via WORKSPACE2) are both
        // returned; the extension value TXT matches txt and excludes b.pdf.
        assertEquals(Arrays.asList("a.txt", "c.txt"), names(search.searchWithinUsersAndOrGroups(REALM,
                params().userValues(Arrays.asList(USER)).groupValues(Arrays.asList(GROUP2)).extensionValues(Arrays.asList("TXT")).build())));
    }

    /**
     * A limit of 100 is well above the most hits any search here returns, which is four.
     */
    private static AssetQueryParams.Builder params() {
        AssetQueryParams.Builder builder = new AssetQueryParams.Builder();
        builder.limit(100);
        return builder;
    }

    /**
     * The new asset gets a fresh id in the parent's realm and locality, and each call advances rev
     * by one revision.
     */
    private static AssetMetadata asset(ScopedAssetId parent, String name, String extension, String type, long size, Id workspace) {
        AssetMetadata asset = new AssetMetadata();
        asset.setScopedAssetId(ScopedAssetId.fromParts(parent.getCustomerId(), parent.getLocalityId(), AssetId.generate()));
        asset.setScopedParentId(parent);
        asset.setName(name);
        asset.setExtension(extension);
        asset.setType(type);
        asset.setSize(size);
        asset.setStatus(AssetStatus.ACTIVE);
        asset.setWorkspaceId(workspace.value());
        revise(asset);
        return asset;
    }

    /** A new revision, modified half a second before it. */
    private static void revise(AssetMetadata asset) {
        // With steps of 1000 ms, a revision's id (rev), modified time (rev-500) and created time
        // (rev-900) all come after those of every earlier revision.
        rev += 1000;
        asset.setRevId(new RevId(rev));
        asset.setModifiedWhen(new Date(rev - 500));
        asset.setCreatedWhen(new Date(rev - 900));
    }

    private static void workspace(PreparedStatement w, Id workspace, String type, Id realm, Id user, Id group, String email)
            throws Exception {
        // WORKSPACE2 in REALM is placed in LOCALITY2 and every other workspace in LOCALITY,
        // matching where the assets of those workspaces were inserted.
        Object[] values = { workspace.value(), type, realm.value(),
                (realm.equals(REALM) && workspace.equals(WORKSPACE2) ? LOCALITY2 : LOCALITY).toString(), user.value(), group.value(), email };
        for (int n = 0; n < values.length; n++) {
            w.setObject(n + 1, values[n]);
        }
        w.executeUpdate();
    }

    private static void fact(PreparedStatement f, AssetMetadata asset) throws Exception {
        // The eleven values are in column order; asset and parent ids are written as bare asset-id
        // strings without realm or locality. Every asset here has a parent, so getScopedParentId
        // is never null.
        Object[] values = { asset.getScopedAssetId().getAssetId().toString(), asset.getRevId().value(), asset.getWorkspaceId(),
                asset.getScopedParentId().getAssetId().toString(), asset.getName(), asset.getExtension(), asset.getType(),
                asset.getSize(), asset.getStatus().name(), new Timestamp(asset.getCreatedWhen().getTime()),
                new Timestamp(asset.getModifiedWhen().getTime()) };
        for (int n = 0; n < values.length; n++) {
            f.setObject(n + 1, values[n]);
        }
        f.executeUpdate();
    }

    /**
     * The lists compared with this result follow the order in which the repository returns hits,
     * so each assertion also fixes that order.
     */
    private static List<String> names(SearchHits hits) {
        List<String> names = new ArrayList<>();
        for (SearchHit hit : hits.getHits()) {
            // every revision is active and was modified half a second before it
            assertEquals(hit.getName(), AssetStatus.ACTIVE, hit.getStatus());
            assertEquals(hit.getName(), hit.getRevId().value() - 500, hit.getModifiedWhen().getTime());
            names.add(hit.getName());
        }
        return names;
    }
}
