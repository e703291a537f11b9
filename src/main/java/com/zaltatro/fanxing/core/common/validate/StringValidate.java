/*
 * Finds a public static check by name through reflection and compares its boolean result with the
 * rule's failWhen. Methods match by name and argument count only, so the first public method with
 * that name and arity is the one called.
 */
package com.zaltatro.fanxing.core.common.validate;

import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * String checks named by rules (ValidateCall): validate runs the named check and returns true
 * when the rule is broken.
 */
public class StringValidate {

    public static boolean validate(ValidateCall<?> call) {
        for (Method m : StringValidate.class.getMethods()) {
            // Arguments arrive as Object, and invoke unboxes Integer to int, so validateLength
            // takes a text plus two Integers.
            if (m.getName().equals(call.method) && m.getParameterTypes().length == call.args.length) {
                try {
                    // Example: a rule for isEmpty with failWhen true breaks on empty text, so
                    // validate returns true; a rule for lettersAndNumbers with failWhen false
                    // breaks when the text has any other character.
                    return ((Boolean) m.invoke(null, call.args)) == call.failWhen;
                } catch (Exception e) {
                    throw new IllegalArgumentException("bad rule " + call.method, e);
                }
            }
        }
        throw new IllegalArgumentException("no check " + call.method);
    }

    public static boolean isEmpty(String text) {
        // Whitespace-only text also counts as empty.
        return TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim());
    }

    public static boolean validateLength(String text, int min, int max) {
        // A null text counts as length 0, so it passes when min is 0.
        int length = text == null ? 0 : text.length();
        return length >= min && length <= max;
    }

    public static boolean chineseAndLetterAndNumber(String text) {
        return text != null && text.matches("[\\u4e00-\\u9fa5A-Za-z0-9]+");
    }

    public static boolean lettersAndNumbers(String text) {
        return text != null && text.matches("[A-Za-z0-9]+");
    }
}
