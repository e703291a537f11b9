package com.zaltatro.datacollect.bi.senter;

import static org.junit.Assert.assertSame;

import org.junit.Test;

public class KGSOTest {

    @Test
    public void eachLibraryNameLooksUpItsOwnConstant() {
        for (KGSO kgso : KGSO.values()) {
            assertSame(kgso, KGSO.getKGSO(kgso.getName()));
        }
    }
}
