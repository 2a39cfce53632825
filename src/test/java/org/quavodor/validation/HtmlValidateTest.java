/*
 * Checks HtmlValidate.htmlText, which returns quietly for accepted markup and throws
 * ValidationException with one fixed code for refused input.
 */
package org.quavodor.validation;

import static org.junit.Assert.*;

import org.junit.Test;

public class HtmlValidateTest {

    @Test
    public void allowedMarkupPasses() {
        // Accepted: bold and italic styles, https links quoted with double quotes, single quotes
        // or none and with spaces around the equals sign, br, lists and tables.
        HtmlValidate.htmlText("<p style=\"font-weight: bold\">Hi <a href=\"https://example.com/\">there</a><br/></p>"
                + "<span style='font-style: italic'>a</span><a href = https://example.com/x>b</a>"
                + "<ul><li>one</li></ul><table><tr><td>x</td></tr></table>");
    }

    @Test
    public void refusals() {
        // Refused: script, event attributes in any quoting, other styles, javascript links, a bare
        // less-than sign or double quote in text, unclosed or mismatched tags, li outside a list,
        // p inside ul, and unknown attributes.
        String[] refused = {
            "<script>x</script>", "<p onclick=\"x\">y</p>", "<p style=\"color: red\">y</p>",
            "<a href=\"javascript:alert(1)\">x</a>", "a < b", "say \"hi\"", "<p>open", "<li>x</li>", "<ul><p>x</p></ul>",
            "<p>x</div>", "<p onclick='x'>y</p>", "<p onclick=x>y</p>", "<p onclick = \"x\">y</p>",
            "<a href='javascript:alert(1)'>x</a>", "<p data-x=\"y\">z</p>",
        };
        for (String html : refused) {
            try {
                HtmlValidate.htmlText(html);
                fail(html);
            } catch (ValidationException e) {
                assertEquals("validation.HtmlValidate.htmlText.error", e.getCode());
            }
        }
    }
}
