/*
 * Drives DataManager against the local backend that AppDriver starts, the way the login screens
 * do: ask for an SMS code, register with the code the backend issued, then log in with a token
 * built from the register reply. The tests then check the register reply and the confirm-info
 * replies for the teacher, principal and parent roles. Constant.clientType is static state shared
 * by every test, so the parent case switches it and the @After method puts the teacher value back.
 */
package com.zenbelor.guaiguai.business;

import com.zenbelor.guaiguai.AppDriver;
import com.zenbelor.guaiguai.business.model.ClassInfo;
import com.zenbelor.guaiguai.business.model.DataResult;
import com.zenbelor.guaiguai.business.model.LoginConfirmInfo;
import com.zenbelor.guaiguai.config.Constant;
import com.zenbelor.guaiguai.utils.Utils;

import backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** How DataManager reads the replies the login screens use: codes 1, 2, 3, 4, 5 and 6. */
@RunWith(RobolectricTestRunner.class)
public class DataManagerLoginTest {

    /**
     * Runs after each test so a parent build set in one test cannot leak into the next.
     */
    @After
    public void teacherBuild() {
        Constant.clientType = Constant.USERTYPE_TEACHER;
    }

    /** Asks for a code, registers with it and logs in as the login screens do; returns the token. */
    private String login(String phone, HashMap<String, Object> into) {
        // Every step asserts status 100, so a failure points at the step that broke instead of a
        // later missing field.
        assertEquals(100, DataManager.requestCode(phone).mStatus);
        DataResult<HashMap<String, Object>> registered = DataManager.register(phone, BackendServer.smsCode(phone));
        assertEquals(100, registered.mStatus);
        // The same map is reused across calls, so a second login overwrites the keys of the first.
        into.putAll(registered.mData);
        long time = System.currentTimeMillis();
        // The token is the md5 of phone, millisecond time and the register key concatenated; login
        // is sent the same time so the backend can compute the same hash.
        String token = Utils.md5(phone + time + into.get("key"));
        assertEquals(100, DataManager.login(phone, time, token).mStatus);
        return token;
    }

    /**
     * Empty grade and class names give trailing separators, as in the principal check "阳光||".
     */
    private String line(ClassInfo c) {
        return c.schoolName + "|" + c.gradeName + "|" + c.className;
    }

    @Test
    public void registerGivesWhatTheVerifyScreenUnboxes() {
        AppDriver.startBackend();
        HashMap<String, Object> data = new HashMap<String, Object>();
        login("13800000002", data);
        assertEquals(Integer.valueOf(1), data.get("first"));
        assertEquals(Long.valueOf(2), data.get("userId"));
        assertEquals(Integer.valueOf(1000), data.get("userType"));
        assertEquals("李丽", data.get("userName"));
        assertEquals(Long.valueOf(50002), data.get("openId"));
        assertTrue(data.get("timestamp") instanceof Long);
        // 32 lowercase hex characters, the shape an md5 digest has once decoded.
        assertTrue("the IM signature comes decrypted", ((String) data.get("signature")).matches("[0-9a-f]{32}"));

        login("13800000003", data);
        // The second account reports first as 0, the other value this flag takes.
        assertEquals("a confirmed account", Integer.valueOf(0), data.get("first"));
    }

    @Test
    public void confirmInfoOfEachRole() {
        AppDriver.startBackend();
        HashMap<String, Object> data = new HashMap<String, Object>();

        // The user id passed here is the userId the register reply gave for this phone.
        List<LoginConfirmInfo> teacher = DataManager.getTeacherInfo(2, login("13800000002", data)).mData;
        assertEquals(1, teacher.size());
        assertEquals("李丽", teacher.get(0).name);
        assertEquals(1000, teacher.get(0).userType);
        assertEquals(2, teacher.get(0).classInfos.size());
        assertEquals("阳光|小班|小一班", line(teacher.get(0).classInfos.get(0)));
        assertEquals(12, teacher.get(0).classInfos.get(1).classId);

        List<LoginConfirmInfo> principal = DataManager.getPrincipalInfo(1, login("13800000001", data)).mData;
        assertEquals("王芳", principal.get(0).name);
        assertEquals(2000, principal.get(0).userType);
        assertEquals("the school alone", "阳光||", line(principal.get(0).classInfos.get(0)));

        // Switched before the parent login so that login and getParentInfo run as the parent
        // build.
        Constant.clientType = Constant.USERTYPE_PARENT;
        List<LoginConfirmInfo> children = DataManager.getParentInfo(103, login("13900000003", data)).mData;
        assertEquals(2, children.size());
        LoginConfirmInfo child = children.get(1);
        assertEquals(1003, child.id);
        assertEquals("小刚", child.name);
        assertEquals(100, child.userType);
        assertEquals(1, child.sex);
        // Birth is read as epoch milliseconds.
        assertEquals(1362153600000L, child.birth);
        assertEquals("阳光|小班|小二班", line(child.classInfos.get(0)));
    }
}
