/*
 * Checks that a fragment of HTML uses only a small whitelist of tags, attributes and styles, and
 * throws ValidationException at the first breach; a normal return means the text passed. htmlText
 * lowercases the input and walks each tag found by a regex. It hands each tag to the start, end or
 * self-closing checker, and every stretch of text between tags goes to validateEscaped. Open tags
 * are kept on a stack shared by these checkers, so end tags must close them in reverse order and
 * list or table children need their parent open. After table, ul, ol, tr or dl, the next tag must
 * be one of that element's child tags.
 */
package org.quavodor.validation;

import java.util.Locale;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.ArrayUtils;
import org.springframework.web.util.HtmlUtils;

/***
 * HTMLの書式をチェックする。<br/>
 * ・タグ以外の部分に &lt; &gt; &quot; を含まないこと<br/>
 * ・以下のタグのみ利用可<br/>
 * 　p,ol,ul,li,a,span,div,br,em,i,strong,dl,dt,dd,hr,table,tr,th,td<br/>
 * ・上記タグに許可された属性のみ利用可<br/>
 * 　style,href,<br/>
 * ・styleの属性は以下のみ記載可<br/>
 * 　font-weight,font-style,text-decoration,text-align<br/>
 * <p/>
 * <p/>
 *
 */
public final class HtmlValidate
{
    /**
     * Lowercase names accepted for start, end and self-closing tags; any other name, such as img
     * or script, is rejected by validateTagName.
     */
    private static final String[] ALLOWED_TAGS = {
            "p", "ol", "ul", "li", "a", "span", "div", "br", "em", "i"
            , "strong", "dl", "dt", "dd", "hr", "table", "tr", "th", "td"
    };
    /**
     * Property names allowed inside a style attribute; only the part before the first colon of
     * each declaration is compared, so any value is accepted.
     */
    private static final String[] ALLOWED_STYLE = {
            "font-weight", "font-style", "text-decoration", "text-align",
    };
    /**
     * Schemes accepted in an a tag's href; an href with no colon before its first '/', '?' or '#',
     * such as a relative path, is not compared with this list.
     */
    private static final String[] ALLOWED_PROTOCOLS = {
            "http", "https", "ftp", "mailto",
    };


    /**
     * html must not be null, since it is lowercased first; every later check works on the
     * lowercased copy, so "<P>" and "<p>" are treated alike.
     */
    public static void htmlText(String html) throws ValidationException
    {
        //まず比較のために小文字にする。
        final String text = html.toLowerCase(Locale.ENGLISH);
        // A tag is '<', one or more non-'>' characters and '>'; a bare "<>" or a stray '>' is not
        // matched, stays in the text and is rejected by validateEscaped.
        final Pattern pattern = Pattern.compile("<[^>]+>");
        final Matcher matcher = pattern.matcher(text);
        final Stack<String> tagStack =
                new Stack<String>();
        // End of the previous tag, so each stretch of plain text between tags is checked exactly
        // once.
        int pointer = 0;
        // Child tags required as the very next tag after a table, list, tr or dl was opened; null
        // when any allowed tag may follow.
        String[] nextExpected = null;
        while (matcher.find()) {
            //タグより前の部分で無効な文字がないかチェックする。
            final String preString = text.substring(pointer, matcher.start());
            validateEscaped(preString);
            pointer = matcher.end();
            //タグのチェック。
            final String tag = matcher.group();
            // A leading "</" marks an end tag and a trailing "/>" a self-closing tag; anything
            // else is an opening tag. While a child tag is required, an end or self-closing tag is
            // an error, so "<ul></ul>" fails because li was expected.
            if (tag.startsWith("</")) {
                //終了タグ。
                if (nextExpected != null) {
                    //次は指定されたタグ要ってチェックをしているところだが、
                    //ひっかかるのでエラーとする。
                    throw new ValidationException(
                            "validation.HtmlValidate.htmlText.error",
                            new Object[]{tag},
                            "Expected Tag '" + ArrayUtils.toString(nextExpected) +
                                    "' but '" + tag.toUpperCase(Locale.ENGLISH) + "'.");
                } else {
                    validateEndTag(tag, tagStack);
                }
            } else if (tag.endsWith("/>")) {
                //バリューの無いタグ。
                if (nextExpected != null) {
                    //次は指定されたタグ要ってチェックをしているところだが、
                    //ひっかかるのでエラーとする。
                    throw new ValidationException(
                            "validation.HtmlValidate.htmlText.error",
                            new Object[]{tag},
                            "Expected Tag '" + ArrayUtils.toString(nextExpected) +
                                    "' but '" + tag.toUpperCase(Locale.ENGLISH) + "'.");
                } else {
                    // Self-closing tags are checked for name and attributes but never pushed, so
                    // they need no end tag.
                    validateNoValueTag(tag);
                }
            } else {
                //開始タグ。
                //ここで次に開始されるタグを限定するが、
                //見当たらない場合は検査後nullをかえにいく。
                nextExpected = validateStartTag(tag, tagStack, nextExpected);
            }
        }
        //残りの部分で無効な文字がないかチェックする。
        validateEscaped(text.substring(pointer));
        //読み込み後の状態を検査する。
        if (!tagStack.empty()) {
            // Anything left on the stack was opened but never closed; for "<p><span>x</span>" the
            // message lists [p].
            throw new ValidationException(
                    "validation.HtmlValidate.htmlText.error",
                    new Object[]{tagStack},
                    "Tag " + tagStack + " not closed."
            );
        }
    }


    /***
     * 無効な文字が無いか検査する。
     * @param s チェックする対象。
     * @throws ValidationException 無効な文字が含まれていた場合例外を返す。
     */
    private static void validateEscaped(String s) throws ValidationException
    {
        // Rejects any '<', '>' or '"' in text outside tags. The empty string matches, so adjacent
        // tags pass, and entities such as &lt; contain none of these characters.
        if (!s.matches("^[^<>\"]*$")) {
            // The offending text is HTML-escaped in the message arguments but appears raw in the
            // default message.
            throw new ValidationException(
                    "validation.HtmlValidate.htmlText.error",
                    new Object[]{HtmlUtils.htmlEscape(s)},
                    "Text '" + s + "' contains invalid character '<>\"'"
            );
        }
    }


    /***
     * 開始タグの検査をする。
     * @param tag タグ。
     * @param tagStack 開始タグが入っているStack。
     * @param nextExpected 開始タグで指定されたタグがリストに含まれないとエラーとなる文字列配列。
     *                    nullの場合はすべてのタグが記述できるものとして検査する。
     * @return 次に来るタグが指定されている場合はそのタグ名の配列。無い場合は<tt>null</tt>。
     * @throws ValidationException 開始タグがnextExpectedに含まれていない場合。
     */
    private static String[] validateStartTag(String tag, Stack<String> tagStack,
                                             String[] nextExpected) throws ValidationException
    {
        //開始タグ。
        String tagName = tag.substring(1, tag.length() - 1).trim();
        // For a tag with attributes, keep only the name. The cut uses the space's index in the raw
        // tag minus one for the leading '<': for "<a href='x'>" that is 2 - 1 = 1, giving "a".
        if (tagName.contains(" ")) {
            tagName = tagName.substring(0, tag.indexOf(' ') - 1);
        }
        // The required-child check runs before the whitelist, so "<table><p>" reports that tr was
        // expected rather than anything about p.
        if (nextExpected != null) {
            //次のタグで利用可能なものが指定されている場合ここでチェックをする。
            if (!ArrayUtils.contains(nextExpected, tagName)) {
                throw new ValidationException(
                        "validation.HtmlValidate.htmlText.error",
                        new Object[]{tagName},
                        "Expected Tag '" + ArrayUtils.toString(nextExpected) +
                                "' but '" + tagName.toUpperCase(Locale.ENGLISH) + "'."
                );
            }
        }
        validateTagName(tagName);
        //順序をチェックする。
        validateOrder(tagName, tagStack);
        // Pushed before the attributes are checked; the stack is local to htmlText, so a later
        // throw leaves nothing behind.
        tagStack.push(tagName);
        //属性のチェック。
        validateAttributes(tag, tagName);
        //次のタグで利用可能なものがあるか。
        if ("table".equals(tagName)) {
            // Opening table, ul, ol, tr or dl demands a specific child next; for example, after
            // "<tr>" the next tag must be th or td. Every other tag returns null and lifts the
            // restriction.
            return new String[]{"tr"};
        } else if ("ul".equals(tagName) || "ol".equals(tagName)) {
            return new String[]{"li"};
        } else if ("tr".equals(tagName)) {
            return new String[]{"th", "td"};
        } else if ("dl".equals(tagName)) {
            return new String[]{"dt", "dd"};
        }
        return null;
    }


    /**
     * Each rule searches the whole stack, not just its top, so "<ul><li><p><li>" passes this step
     * because ul is still open.
     */
    private static void validateOrder(String tagName, Stack<String> tagStack) throws ValidationException
    {
        validateOrderForLI(tagName, tagStack);
        validateOrderForTR(tagName, tagStack);
        validateOrderForTH(tagName, tagStack);
        validateOrderForDT(tagName, tagStack);
    }


    private static void validateOrderForLI(String tagName, Stack<String> tagStack) throws ValidationException
    {
        // li needs an open ul or ol somewhere on the stack.
        if ("li".equals(tagName) &&
                !tagStack.contains("ul") && !tagStack.contains("ol")) {
            throw new ValidationException(
                    "validation.HtmlValidate.htmlText.error",
                    new Object[]{tagName},
                    "Tag 'UL' or 'OL' not found before '" +
                            tagName.toUpperCase(Locale.ENGLISH) + "'."
            );
        }
    }


    private static void validateOrderForTR(String tagName, Stack<String> tagStack) throws ValidationException
    {
        // tr needs an open table.
        if ("tr".equals(tagName) && !tagStack.contains("table")) {
            throw new ValidationException(
                    "validation.HtmlValidate.htmlText.error",
                    new Object[]{tagName},
                    "Tag 'TABLE' not found before '" +
                            tagName.toUpperCase(Locale.ENGLISH) + "'."
            );
        }
    }


    private static void validateOrderForTH(String tagName, Stack<String> tagStack) throws ValidationException
    {
        // th and td share one rule: both need an open tr.
        if (("th".equals(tagName) || "td".equals(tagName)) && !tagStack.contains("tr")) {
            throw new ValidationException(
                    "validation.HtmlValidate.htmlText.error",
                    new Object[]{tagName},
                    "Tag 'TR' not found before '" +
                            tagName.toUpperCase(Locale.ENGLISH) + "'."
            );
        }
    }


    private static void validateOrderForDT(String tagName, Stack<String> tagStack) throws ValidationException
    {
        // dt and dd both need an open dl.
        if (("dt".equals(tagName) || "dd".equals(tagName)) && !tagStack.contains("dl")) {
            throw new ValidationException(
                    "validation.HtmlValidate.htmlText.error",
                    new Object[]{tagName},
                    "Tag 'DL' not found before '" +
                            tagName.toUpperCase(Locale.ENGLISH) + "'."
            );
        }
    }


    private static void validateTagName(String tagName) throws ValidationException
    {
        //タグが利用可能かチェックする。
        if (!ArrayUtils.contains(ALLOWED_TAGS, tagName)) {
            throw new ValidationException(
                    "validation.HtmlValidate.htmlText.error",
                    new Object[]{tagName},
                    "Tag '" + tagName + "' not allowed."
            );
        }
    }


    private static void validateAttributes(String tag, String tagName) throws ValidationException
    {
        //属性のチェック。
        //値は二重引用符、一重引用符、引用符なしのいずれでもよい。
        final Pattern pattern = Pattern.compile(
                "([^\\s\"'=/<>]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");
        final Matcher matcher = pattern.matcher(tag);
        while (matcher.find()) {
            final String attrName = matcher.group(1);
            // Exactly one value group matched, so the first non-null one is the value; a quoted
            // empty value gives "".
            final String value = matcher.group(2) != null ? matcher.group(2)
                    : matcher.group(3) != null ? matcher.group(3) : matcher.group(4);
            // style is allowed on any whitelisted tag and href only on a; every other attribute,
            // including href on span, throws.
            if ("style".equals(attrName)) {
                validateStyleValue(value);
            } else if ("href".equals(attrName) && "a".equals(tagName)) {
                //許可されたプロトコルか確認する。
                validateHrefValue(value);
            } else {
                //属性は無条件に不許可。
                throw new ValidationException(
                        "validation.HtmlValidate.htmlText.error",
                        new Object[]{attrName},
                        "Attribute '" + attrName + "' not allowed."
                );
            }
        }
    }


    /***
     * href属性のプロトコルを検査する。
     * @param href href属性の値。
     * @throws ValidationException 許可されていないプロトコルが指定されていた場合。
     */
    private static void validateHrefValue(String href) throws ValidationException
    {
        // Entities are decoded, then every control character, space and DEL is removed and the
        // result lowercased, so "Java Script:x" becomes "javascript:x" before the scheme test.
        final String url = HtmlUtils.htmlUnescape(href)
                .replaceAll("[\\x00-\\x20\\x7f]", "").toLowerCase(Locale.ENGLISH);
        final String head = url.split("[/?#]", 2)[0];
        final int colon = head.indexOf(':');
        final String scheme = colon < 0 ? head : head.substring(0, colon);
        // Rejects a scheme part containing '&', or a colon-marked scheme outside
        // ALLOWED_PROTOCOLS. "http:" passes (colon 4, scheme "http"), "javascript:x" fails, and
        // "page.html" passes with no colon.
        if (scheme.indexOf('&') >= 0
                || (colon >= 0 && !ArrayUtils.contains(ALLOWED_PROTOCOLS, scheme))) {
            throw new ValidationException(
                    "validation.HtmlValidate.htmlText.error",
                    new Object[]{HtmlUtils.htmlEscape(href)},
                    "Protocol '" + scheme + "' not allowed."
            );
        }
    }


    /***
     * スタイルの文字列を検査する。
     * @param styleValue style属性の値。
     * @throws ValidationException 許可されていないスタイルが含まれていた場合。
     */
    private static void validateStyleValue(String styleValue) throws ValidationException
    {
        //許可されたスタイルか確認する。
        final String[] styles = styleValue.split(";\\s?");
        // Declarations are split on ';' plus at most one space; split drops trailing empty pieces,
        // so "font-weight:bold;" checks only font-weight.
        for (final String style : styles) {
            final int colon = style.indexOf(':');
            // The name is not trimmed: "color:red", "font-weight : bold" and a name after a double
            // space all fail. An empty style value yields one empty name and is rejected.
            final String styleName = colon < 0 ? style : style.substring(0, colon);
            if (!ArrayUtils.contains(ALLOWED_STYLE, styleName)) {
                throw new ValidationException(
                        "validation.HtmlValidate.htmlText.error",
                        new Object[]{styleValue},
                        "Style '" + styleName + "' not allowed."
                );
            }
        }
    }


    /***
     * 終了タグの検査をする。
     * @param tag タグ。
     * @param tagStack 開始タグが入っているStack。
     * @throws ValidationException 終了タグが直前の開始タグと対応しない場合。
     */
    private static void validateEndTag(String tag, Stack<String> tagStack) throws ValidationException
    {
        //終了タグ。
        final String tagName = tag.substring(2, tag.length() - 1).trim();
        // The name between "</" and ">" is trimmed and must be whitelisted before the stack is
        // touched.
        validateTagName(tagName);
        //対応する開始タグが無い場合もエラーとする。
        final String startTag = tagStack.empty() ? null : tagStack.pop();
        if (!tagName.equals(startTag)) {
            throw new ValidationException(
                    "validation.HtmlValidate.htmlText.error",
                    new Object[]{tagName},
                    "Invalid order between '" + startTag + "' and '" + tagName + "'."
            );
        }
    }


    /***
     * 値の無いタグの検査をする。
     * @param tag タグ。
     * @throws ValidationException タグ名または属性が許可されていない場合。
     */
    private static void validateNoValueTag(String tag) throws ValidationException
    {
        //バリューの無いタグ。
        String tagName = tag.substring(1, tag.length() - 2).trim();
        // Same cut as for start tags: for "<br style='x'/>" the space is at 3 in the raw tag, so
        // the name is the first 2 characters, "br".
        if (tagName.contains(" ")) {
            tagName = tagName.substring(0, tag.indexOf(' ') - 1);
        }
        validateTagName(tagName);
        validateAttributes(tag, tagName);
    }


    private HtmlValidate()
    {
        //インスタンス化させない。
    }
}
