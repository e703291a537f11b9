package com.zaltatro.datacollect.bi.senter;

import static org.junit.Assert.assertSame;

import java.util.Locale;

import org.junit.Test;

public class KGSOTest {

    @Test
    public void eachLibraryNameLooksUpItsOwnConstant() {
        for (KGSO kgso : KGSO.values()) {
            assertSame(kgso, KGSO.getKGSO(kgso.getName()));
        }
    }

    @Test
    public void aTurkishDeviceLooksUpTheSameConstant() {
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("tr"));
        try {
            assertSame(KGSO.LIB_JENGINE, KGSO.getKGSO("jengine"));
        } finally {
            Locale.setDefault(before);
        }
    }
}
