/*
 * Looks up accounts through the injected AccountDao. The same DAO is returned as the base-class
 * DAO, so find, exist and get from SimpleTableModule work on accounts too.
 */
package org.quavodor.domain;

import org.springframework.security.userdetails.UserDetailsService;
import org.springframework.security.userdetails.UsernameNotFoundException;
import org.quavodor.dao.AccountDao;

/**
 * Also the user store of Spring Security: user names are mail addresses.
 */
public class AccountTable extends SimpleTableModule<Account> implements UserDetailsService {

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

    /**
     * Never returns null: an unknown address raises UsernameNotFoundException, as Spring Security
     * expects.
     */
    public Account loadUserByUsername(String mailAddr) throws UsernameNotFoundException {

        Account account = this.findByMailAddr(mailAddr);
        if (account == null) {
            throw new UsernameNotFoundException("The mail address '" + mailAddr + "' not found.");
        }
        return account;

    }

    /**
     * True exactly when a lookup by this address finds an account.
     */
    public boolean existByMailAddr(String mailAddr) {

        return this.findByMailAddr(mailAddr) != null;

    }

    public void setAccountDao(AccountDao accountDao) {

        this.accountDao = accountDao;

    }

}
