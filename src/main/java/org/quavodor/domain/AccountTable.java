package org.quavodor.domain;

import org.quavodor.dao.AccountDao;

public class AccountTable extends SimpleTableModule<Account> {

    private AccountDao accountDao;

    @Override
    protected AccountDao getSimpleDao() {

        return accountDao;

    }

    public Account findByMailAddr(String mailAddr) {

        return this.getSimpleDao().findByMailAddr(mailAddr);

    }

    public Account findByTemporaryAuthKey(String temporaryAuthKey) {

        return accountDao.findByTemporaryAuthKey(temporaryAuthKey);

    }

    public boolean existByMailAddr(String mailAddr) {

        return this.findByMailAddr(mailAddr) != null;

    }

    public void setAccountDao(AccountDao accountDao) {

        this.accountDao = accountDao;

    }

}
