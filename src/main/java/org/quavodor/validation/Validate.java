/*
 * Static checks that each throw a ValidationException whose code is
 * validation.Validate.<check>.error, with the rejected value as the only message argument. All of
 * them build it through the private error helper, so codes and messages keep one shape.
 */
package org.quavodor.validation;

import java.util.regex.Pattern;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/***
 * 値を検証し、不正な値には{@link ValidationException}を投げる。
 * コードは validation.Validate.&lt;メソッド名&gt;.error となる。
 */
public final class Validate
{
    /**
     * The local part allows letters, digits, dots and the listed symbols. The domain is
     * dot-separated labels of letters, digits and hyphens, so user@localhost passes and
     * user@example. fails.
     */
    private static final Pattern MAIL_ADDR =
            Pattern.compile("^[A-Za-z0-9!#$%&'*+/=?^_`{|}~.-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*$");


    public static void notNull(Object object) throws ValidationException
    {
        if (object == null) {
            throw error("notNull", object);
        }
    }


    public static void notEmpty(Object[] array) throws ValidationException
    {
        // ArrayUtils.isEmpty is true both for null and for a zero-length array.
        if (ArrayUtils.isEmpty(array)) {
            throw error("notEmpty", array);
        }
    }


    public static void notBlank(String string) throws ValidationException
    {
        // Blank covers null, the empty string and whitespace-only strings such as "  ".
        if (StringUtils.isBlank(string)) {
            throw error("notBlank", string);
        }
    }


    public static void mailAddr(String mailAddr) throws ValidationException
    {
        // The null test comes first because matcher(null) would throw NullPointerException rather
        // than ValidationException.
        if (mailAddr == null || !MAIL_ADDR.matcher(mailAddr).matches()) {
            throw error("mailAddr", mailAddr);
        }
    }


    private static ValidationException error(String method, Object value)
    {
        // Example: notBlank("  ") gives code validation.Validate.notBlank.error, arguments {"  "}
        // and message Validate.notBlank failed on '  '.
        return new ValidationException("validation.Validate." + method + ".error",
                new Object[]{value}, "Validate." + method + " failed on '" + value + "'.");
    }


    private Validate()
    {
        //インスタンス化させない。
    }
}
