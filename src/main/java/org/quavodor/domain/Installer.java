/*
 * A per-user setup step; EmailForwardingTable and WidgetTable implement it to create a user's
 * initial data.
 */
package org.quavodor.domain;

public interface Installer {

    void install(int userId);

}
