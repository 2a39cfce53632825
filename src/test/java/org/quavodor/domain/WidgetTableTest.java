/*
 * Tests per-user widget layouts. install gives a user the single widget GOOGLE_SEARCH, store
 * replaces the whole list in the given order, and another user's layout is not touched.
 */
package org.quavodor.domain;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;
import org.quavodor.ContextTestCase;

public class WidgetTableTest extends ContextTestCase {

    @Test
    public void installReadAndStore() throws Exception {
        WidgetTable widgets = bean("widgetTable");
        SimpleUser alice = user("alice");
        widgets.install(alice.getId());
        assertEquals(Arrays.asList(Widget.GOOGLE_SEARCH), widgets.get(alice.getId()));
        // The order is kept: get returns MAIL, FRIEND, GOOGLE_SEARCH exactly as stored, so the
        // list comparison is order-sensitive.
        widgets.store(alice.getId(), Arrays.asList(Widget.MAIL, Widget.FRIEND, Widget.GOOGLE_SEARCH));
        assertEquals(Arrays.asList(Widget.MAIL, Widget.FRIEND, Widget.GOOGLE_SEARCH), widgets.get(alice.getId()));
    }

    @Test
    public void storeReplacesOnlyThatAccountsLayout() throws Exception {
        WidgetTable widgets = bean("widgetTable");
        SimpleUser alice = user("alice");
        SimpleUser bob = user("bob");
        widgets.install(alice.getId());
        widgets.install(bob.getId());
        // Storing for alice must leave bob's installed GOOGLE_SEARCH layout as it was.
        widgets.store(alice.getId(), Arrays.asList(Widget.FOOTMARK));
        assertEquals(Arrays.asList(Widget.FOOTMARK), widgets.get(alice.getId()));
        assertEquals(Arrays.asList(Widget.GOOGLE_SEARCH), widgets.get(bob.getId()));
    }
}
