package com.app.utechtechnology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.app.utechtechnology.helpers.PhoneHelper;

import org.junit.Test;

public class PhoneHelperTest {

    @Test
    public void checkPhoneWantsTenCharactersStartingWith09() {
        assertTrue(PhoneHelper.checkPhone("0912345678"));
        assertFalse(PhoneHelper.checkPhone("091234567"));
        assertFalse(PhoneHelper.checkPhone("0812345678"));
        assertFalse(PhoneHelper.checkPhone("963912345678"));
        assertThrows(NullPointerException.class, () -> PhoneHelper.checkPhone(null));
    }

    @Test
    public void editphoneGivesThe963Form() {
        assertEquals("963912345678", PhoneHelper.editphone("0912345678"));
        assertEquals("963912345678", PhoneHelper.editphone("9630912345678"));
        assertEquals("963912345678", PhoneHelper.editphone("963912345678"));
        assertEquals("912345678", PhoneHelper.editphone("912345678"));
    }
}
