/*
 * Tests BizPadDao directly against Realm, without starting the app. Before each test, the default
 * configuration points at a new Realm file named with System.nanoTime, so each test starts from an
 * empty store. The tests cover bundle status upserts, resource de-duplication, and the latest-time
 * check for resources.
 */
package com.beldanix.sdk.service.bizpad.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.beldanix.sdk.service.bizpad.HandleStatusEnum;
import com.beldanix.sdk.service.bizpad.db.model.LatestResource;
import com.beldanix.sdk.service.bizpad.db.model.ResBundle;
import com.beldanix.sdk.service.bizpad.db.model.Resource;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BizPadDaoTest {
    private final BizPadDao dao = new BizPadDao();

    @Before
    public void freshStore() {
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder(RuntimeEnvironment.getApplication()).name("test-" + System.nanoTime()).build());
    }

    /**
     * A bundle with only name, id and handle status set.
     */
    private static ResBundle bundle(String name, int id, int status) {
        ResBundle bundle = new ResBundle();
        bundle.setName(name);
        bundle.setBundleId(id);
        bundle.setHandleStatus(status);
        return bundle;
    }

    /**
     * An unknown name reports STATUS_NOT_EXIST. Saving the same name twice keeps a single row that
     * carries the second status, and updateResBundleStatus then finds that row by bundle id 1.
     */
    @Test
    public void unknownBundleIsNotExistAndUpsertKeepsOneBundleByName() {
        assertEquals(HandleStatusEnum.STATUS_NOT_EXIST.getCode(), dao.getResBundleStatus("a.zip"));

        dao.saveOrUpdateResBundle(bundle("a.zip", 1, HandleStatusEnum.STATUS_UNDOWNLOAD.getCode()));
        dao.saveOrUpdateResBundle(bundle("a.zip", 1, HandleStatusEnum.STATUS_DOWNLOADED.getCode()));
        assertEquals(HandleStatusEnum.STATUS_DOWNLOADED.getCode(), dao.getResBundleStatus("a.zip"));
        assertEquals(1, dao.getResBundleList().size());

        dao.updateResBundleStatus(1, HandleStatusEnum.STATUS_WEB_HANDLED.getCode());
        assertEquals(HandleStatusEnum.STATUS_WEB_HANDLED.getCode(), dao.getResBundleStatus("a.zip"));
    }

    /**
     * Saving create/img/1.png twice adds it once. update on the same file counts as a different
     * resource, so the list ends with two rows and update second.
     */
    @Test
    public void resourceIsAddedOnceByItsActionTypeAndId() {
        ResBundle bundle = bundle("b.zip", 2, HandleStatusEnum.STATUS_DOWNLOADED.getCode());
        dao.saveOrUpdateResBundle(bundle);

        dao.saveResource(bundle, new Resource("create", "img", "1.png"));
        dao.saveResource(bundle, new Resource("create", "img", "1.png"));
        dao.saveResource(bundle, new Resource("update", "img", "1.png"));

        assertEquals(2, dao.getResourceList("b.zip").size());
        assertEquals("update", dao.getResourceList("b.zip").get(1).getAction());
    }

    /**
     * compareResourceLatestTime is true only for the exact stored time, so 100 matches and 200
     * doesn't. After updateLatestResourceTime, a fresh read returns 200.
     */
    @Test
    public void latestResourceMatchesOnlyTheStoredTime() {
        dao.saveLatestResource(new LatestResource("img", "1.png", 100L));

        LatestResource stored = dao.getLatestResource("img", "1.png");
        assertTrue(dao.compareResourceLatestTime(stored, 100L));
        assertFalse(dao.compareResourceLatestTime(stored, 200L));

        dao.updateLatestResourceTime(stored, 200L);
        assertEquals(Long.valueOf(200L), dao.getLatestResource("img", "1.png").getUpdateTime());
    }
}
