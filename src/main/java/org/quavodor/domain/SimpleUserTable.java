/*
 * Table module for users: looks users up by code through the SimpleUserDao and admits a new one
 * only when neither its code nor its name is taken. The generic finds come from SimpleTableModule
 * through getSimpleDao. setSimpleUserDao must run before any method.
 */
package org.quavodor.domain;

import org.quavodor.dao.SimpleUserDao;

public class SimpleUserTable extends SimpleTableModule<SimpleUser> {

    private SimpleUserDao simpleUserDao;

    @Override
    protected SimpleUserDao getSimpleDao() {

        return simpleUserDao;

    }

    public boolean existsByCode(String code) {

        return simpleUserDao.findByCode(code) != null;

    }

    /**
     * Unlike the DAO's null on a miss, a missing code is logged as an error and thrown.
     */
    public SimpleUser getByCode(String code) throws IllegalArgumentException {

        SimpleUser user = simpleUserDao.findByCode(code);

        if (user == null) {
            String message = "The user code '" + code + "' not found.";
            logger.error(message);
            throw new IllegalArgumentException(message);
        }

        return user;

    }

    /**
     * Registers the user under the id it carries, which is its account's id.
     */
    public void install(SimpleUser user) throws UserCodeUsedByOtherException,
            UserNameUsedByOtherException {

        // Code is checked before name, so a user clashing on both gets the code exception. The
        // checks and the insert are separate statements.
        if (existsByCode(user.getCode())) {
            logger.warn("User code '" + user.getCode() + "' already exists.");
            throw new UserCodeUsedByOtherException(user.getCode());
        }
        if (simpleUserDao.findByName(user.getName()) != null) {
            logger.warn("User name '" + user.getName() + "' already exists.");
            throw new UserNameUsedByOtherException(user.getName());
        }
        // Inserts under the user's own id. No key is generated.
        simpleUserDao.register(user);

    }

    public void setSimpleUserDao(SimpleUserDao simpleUserDao) {

        this.simpleUserDao = simpleUserDao;

    }

}
