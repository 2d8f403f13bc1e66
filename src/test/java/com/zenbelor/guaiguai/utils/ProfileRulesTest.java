/*
 * Pins down fixed lookups. Staff types ignore the relation argument, parent relation numbers map
 * to texts, and city positions turn into ids and names once the asset list has loaded.
 */
package com.zenbelor.guaiguai.utils;

import com.zenbelor.guaiguai.config.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules the profile screens rest on: relationship texts by user type, city ids and names. */
@RunWith(RobolectricTestRunner.class)
public class ProfileRulesTest {

    @Test
    public void relationshipTextFollowsTheTypeForStaffAndTheRelationForParents() {
        assertEquals("老师", Constant.getRelationshipText(Constant.USERTYPE_TEACHER, 2));
        assertEquals("园长", Constant.getRelationshipText(Constant.USERTYPE_PRINCIPAL, 0));
        assertEquals("妈妈", Constant.getRelationshipText(Constant.USERTYPE_PARENT, 1));
        assertEquals("家人", Constant.getRelationshipText(Constant.USERTYPE_PARENT, 7));
        assertEquals("家长", Constant.getRelationshipText(Constant.USERTYPE_PARENT, 0));
        // Relation 7 still has a text, while 8 gives an empty string rather than an error.
        assertEquals("", Constant.getRelationshipText(Constant.USERTYPE_PARENT, 8));
    }

    @Test
    public void cityIdsJoinTwoDigitProvinceAndFourDigitCityFromTheAssetsList() throws Exception {
        CountDownLatch loaded = new CountDownLatch(1);
        // The list is ready only after the callback runs. The bounded wait makes a load that never
        // finishes fail the test instead of hanging it.
        UserInfoUtils.initCityInfo(RuntimeEnvironment.getApplication(), loaded::countDown);
        assertTrue(loaded.await(5, TimeUnit.SECONDS));
        // Province position 4 gives "44" and its first city gives "0001", which join as "440001".
        assertEquals("440001", UserInfoUtils.getCityIdByPosition(4, 0));
        assertEquals("110004", UserInfoUtils.getCityIdByPosition(0, 3));
        assertEquals("广东 广州", UserInfoUtils.getCityNameByPosition(4, 0));
        // out of range: no id; a province alone keeps its name
        assertEquals("", UserInfoUtils.getCityIdByPosition(4, 99));
        assertEquals("", UserInfoUtils.getCityIdByPosition(99, 0));
        assertEquals("广东", UserInfoUtils.getCityNameByPosition(4, 99));
        assertEquals("", UserInfoUtils.getCityNameByPosition(-1, 0));
    }
}
