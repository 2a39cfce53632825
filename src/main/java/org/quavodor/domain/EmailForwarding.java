/*
 * Keys of the per-user map of Boolean forwarding flags kept by EmailForwardingTable.
 */
package org.quavodor.domain;

public enum EmailForwarding {

    MAIL(), BLOG_COMMENT();

    private EmailForwarding() {

    }

}
