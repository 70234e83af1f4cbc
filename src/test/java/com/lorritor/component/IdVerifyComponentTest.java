package com.lorritor.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lorritor.config.AuthException;

import org.junit.Test;

public class IdVerifyComponentTest {

    private static void rejected(String name, String idNumber, String message) {
        try {
            new IdVerifyComponent().setPersonInfo(name, idNumber);
            fail(name + " " + idNumber);
        } catch (AuthException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void invalidNamesAndIdNumbersAreRejected() {
        rejected("Zhang San", "11010519491231002X", "name formatException error ");
        rejected("张", "11010519491231002X", "name formatException error ");
        // wrong check character, month 13, a birthday in the future, too short
        rejected("张三", "110105194912310021", "idNumber formatException error ");
        rejected("张三", "110105194913310021", "idNumber formatException error ");
        rejected("张三", "110105209901011234", "idNumber formatException error ");
        rejected("张三", "11010519491231002", "idNumber formatException error ");
    }

    @Test
    public void validAndMaskedIdNumbersAreKept() throws AuthException {
        IdVerifyComponent component = new IdVerifyComponent().setPersonInfo("阿依·木拉提", "11010519491231002x");
        assertEquals("11010519491231002x", component.getIdNumber());
        assertEquals("110105**********2X", new IdVerifyComponent().setPersonInfo("张三", "110105**********2X").getIdNumber());
    }
}
