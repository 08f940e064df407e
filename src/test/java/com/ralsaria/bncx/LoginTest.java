package com.ralsaria.bncx;

import com.ralsaria.bncx.activity.ListenOrderActivity;
import com.ralsaria.bncx.utils.AppUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTestBase {
    @Test
    public void loginSavesDriverAndOpensMainScreen() {
        ListenOrderActivity main = loginAsDriver1();
        assertNotNull(main);
        assertTrue(AppUtils.getLoginState());
        assertEquals("drv10001", App.getPushId());
    }
}
