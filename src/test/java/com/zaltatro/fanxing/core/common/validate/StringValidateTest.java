/*
 * Runs StringValidate.validate on the nickname rules and reads its boolean as "the rule is
 * broken". Each ValidateCall names a check, a code and the text, and some carry extra arguments
 * such as length bounds. An unknown check name must throw IllegalArgumentException rather than
 * pass or fail quietly.
 */
package com.zaltatro.fanxing.core.common.validate;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The profile and password screens check input with named rules; validate answers "is the rule
 * broken", by the expected check result each rule carries.
 */
@RunWith(RobolectricTestRunner.class)
public class StringValidateTest {

    /**
     * Renames validate's result for reading: true means the text fails the named rule.
     */
    private static boolean broken(ValidateCall<Integer> rule) {
        return StringValidate.validate(rule);
    }

    @Test
    public void nicknameRulesOfTheProfileScreen() {
        // UpdateNickNameFragment: not empty, 3 to 15 long, Chinese, letters and digits only.
        assertTrue(broken(new ValidateCall<Integer>("isEmpty", 1, "  ")));
        assertFalse(broken(new ValidateCall<Integer>("isEmpty", 1, "ab")));
        // validateLength with bounds 3 and 15: "ab" (2) is too short and "abc" (3) passes, so the
        // lower bound is inclusive; 16 letters break the upper bound.
        assertTrue(broken(new ValidateCall<Integer>(false, "validateLength", 2, "ab", 3, 15)));
        assertFalse(broken(new ValidateCall<Integer>(false, "validateLength", 2, "abc", 3, 15)));
        assertTrue(broken(new ValidateCall<Integer>(false, "validateLength", 2, "abcdefghijklmnop", 3, 15)));
        assertFalse(broken(new ValidateCall<Integer>(false, "chineseAndLetterAndNumber", 3, "小明abc123")));
        // A space is outside the allowed characters, so "ab c" breaks the rule.
        assertTrue(broken(new ValidateCall<Integer>(false, "chineseAndLetterAndNumber", 3, "ab c")));
        // lettersAndNumbers rejects the Chinese characters that chineseAndLetterAndNumber accepts.
        assertTrue(broken(new ValidateCall<Integer>(false, "lettersAndNumbers", 4, "密码123")));
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownCheckIsAnError() {
        StringValidate.validate(new ValidateCall<Integer>("noSuchCheck", 1, "x"));
    }
}
