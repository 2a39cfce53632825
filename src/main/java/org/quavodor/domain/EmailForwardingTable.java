/*
 * Passes per-user e-mail forwarding settings straight through to EmailForwardingDao. As an
 * Installer, it registers a new user's settings rows.
 */
package org.quavodor.domain;

import java.util.Map;

import org.quavodor.dao.EmailForwardingDao;

public class EmailForwardingTable implements Installer {

    private EmailForwardingDao emailForwardingDao;

    public void install(int userId) {

        emailForwardingDao.register(userId);

    }

    /**
     * Returns every forwarding kind of the user mapped to its on/off value.
     */
    public Map<EmailForwarding, Boolean> find(int userId) {

        return emailForwardingDao.find(userId);

    }

    /**
     * Returns the single flag for one forwarding kind.
     */
    public boolean find(int userId, EmailForwarding forwarding) {

        return emailForwardingDao.find(userId, forwarding);

    }

    /**
     * Writes the given map of flags for the user.
     */
    public void update(int userId, Map<EmailForwarding, Boolean> map) {

        emailForwardingDao.update(userId, map);

    }

    public void setEmailForwardingDao(EmailForwardingDao emailForwardingDao) {

        this.emailForwardingDao = emailForwardingDao;

    }

}
