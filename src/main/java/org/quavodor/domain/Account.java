/*
 * Represents a login account: a mail address, a password with a flag saying whether it holds the
 * hex digest or plain text, a set of roles and a status, exposed to Spring Security as
 * UserDetails. The password is set in plain text, encrypt() replaces it with its MD5 hex digest
 * once, and store() refuses any account that is not yet encrypted. store() also checks
 * mail-address uniqueness through AccountDao, then registers the account when id is null or
 * updates it otherwise. The DAO must be injected with setAccountDao before store or any
 * temporary-key method is called. Temporary auth keys are created and deleted through the DAO, and
 * keys older than the expiration seconds are purged first.
 */
package org.quavodor.domain;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.security.GrantedAuthority;
import org.springframework.security.GrantedAuthorityImpl;
import org.springframework.security.userdetails.UserDetails;
import org.quavodor.dao.AccountDao;

/**
 * An account is the logged-in user of Spring Security: the mail address is the user name, the
 * roles are the authorities and the status gives the enabled, locked and expired flags.
 */
public class Account implements Identifiable<Account>, Storable, Domain,
        Serializable, UserDetails {

    public enum Role {

        ROLE_USER, ROLE_ADMIN

    };

    public enum Status {

        AVAILABLE, LOCKED, EXPIRED, CREDENTIALS_EXPIRED, DISABLED

    }

    public static final String HIDDEN_PASSWORD = "********";

    public static final String PASSWORD_ENCRYPTION_ALGORITHM = "MD5";

    public static final int DEFAULT_AUTH_KEY_EXPIRATION_SECONDS = 24 * 60 * 60;

    private static final long serialVersionUID = -2451333384583974061L;

    /**
     * Length is minLength plus a truncated Math.random share of (maxLength - minLength), so it
     * runs from minLength up to maxLength - 1. For example, 8 and 12 give lengths 8 to 11, and
     * equal bounds give exactly minLength. Each character comes from SecureRandom.
     */
    public static String createRandomPassword(int minLength, int maxLength) {

        int length = minLength
                + ((int) (Math.random() * (maxLength - minLength)));

        // 配列生成
        char[] password = new char[length];

        SecureRandom random = new SecureRandom();

        // 範囲
        int maxNumberIndex = 9;
        // Index ranges: 0-9 are digits, 10-35 uppercase letters, 36-61 lowercase letters, so
        // nextInt(62) picks evenly among 62 characters.
        int maxUpperAlphabetIndex = maxNumberIndex + 26;
        int maxLowerAlphabetIndex = maxUpperAlphabetIndex + 26;

        for (int i = 0; i < password.length; i++) {

            // インデックスを求める。
            int index = random.nextInt(maxLowerAlphabetIndex + 1);

            // Offsets worked through: index 10 maps to 'A' - 1 + 1 = 'A', 35 to 'Z', 36 to 'a' and
            // 61 to 'z'.
            if (index <= maxNumberIndex) {
                // 数値
                password[i] = (char) ('0' + index);
            } else if (index <= maxUpperAlphabetIndex) {
                // 大文字
                password[i] = (char) ('A' - 1 + (index - maxNumberIndex));
            } else {
                // 小文字
                password[i] = (char) ('a' - 1 + (index - maxUpperAlphabetIndex));
            }
        }

        return new String(password);
    }

    protected final transient Log logger = LogFactory.getLog(getClass());

    private Integer id;

    private String mailAddr;

    private String password;

    private final Set<Role> roles = new HashSet<Role>();

    private Status status;

    /**
     * A new account starts with its password treated as plain text.
     */
    private Boolean encrypted = false;

    /**
     * Set by retrieveTemporaryAuthKey or its setter and cleared by deleteTemporaryAuthKey; like
     * the two fields after it, it is left out of the serialized form.
     */
    private transient String temporaryAuthKey;

    private transient int authKeyExpirationSeconds = DEFAULT_AUTH_KEY_EXPIRATION_SECONDS;

    private transient AccountDao accountDao;

    public Account() {

        super();

    }

    /**
     * The given password is kept with encrypted still false, so it counts as plain text until
     * encrypt() runs.
     */
    public Account(String mailAddr, String password, Status status, Role role) {

        super();
        this.mailAddr = mailAddr;
        this.password = password;
        this.status = status;
        this.roles.add(role);

    }

    /**
     * The roles are copied into this account's own set; later changes to the argument do not
     * affect it.
     */
    public Account(Integer id, String mailAddr, String password, Status status,
            Set<Role> roles) {

        this();
        this.id = id;
        this.mailAddr = mailAddr;
        this.password = password;
        this.status = status;
        this.roles.addAll(roles);

    }

    /**
     * Goes through getPassword, so a plain-text password appears as the mask and only a digest is
     * printed.
     */
    @Override
    public String toString() {

        return new ToStringBuilder(this).append("id", id).append(
                "mailAddr", mailAddr).append("password", getPassword()).append(
                "encrypted", encrypted).append("roles", roles).append("status",
                status).toString();

    }

    /**
     * Compares every stored field, including the password and the encrypted flag, so the same
     * account before and after encrypt() is not equal. Use identify to compare by id alone.
     */
    @Override
    public boolean equals(Object other) {

        if (!(other instanceof Account)) {
            return false;
        }
        Account castOther = (Account) other;
        return new EqualsBuilder().append(this.id, castOther.id).append(
                this.mailAddr, castOther.mailAddr).append(this.password,
                castOther.password).append(this.encrypted, castOther.encrypted)
                .append(this.roles, castOther.roles).append(this.status,
                        castOther.status).isEquals();

    }

    @Override
    public int hashCode() {

        return new HashCodeBuilder().append(id).append(mailAddr).append(
                password).append(encrypted).append(roles).append(status)
                .toHashCode();

    }

    /**
     * Matches on id only. It returns false whenever either id is null, even when both references
     * point to the same unsaved account.
     */
    public boolean identify(Account other) {

        if (this.id == null || other.getId() == null) {
            return false;
        }

        return this.id.equals(other.getId());

    }

    /**
     * Can run only once: a second call throws. The current password must be plain text and
     * non-null, since it is hashed directly.
     */
    public void encrypt() throws IllegalStateException {

        if (this.isEncrypted()) {
            String errorMessage = "This account already encrypted.";
            throw new IllegalStateException(errorMessage);
        }
        this.setEncryptedPassword(this
                .encrypt(password));

    }

    /**
     * MD5 over the password's default-charset bytes, written as lowercase hex with two characters
     * per byte, which gives 32 characters. The & 0xff keeps negative bytes positive, and single
     * digits are padded: 0x0a becomes "0a".
     */
    private String encrypt(String password) {

        MessageDigest md;
        try {
            md = MessageDigest.getInstance(PASSWORD_ENCRYPTION_ALGORITHM);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        byte bs[] = md.digest(password.getBytes());

        StringBuffer sb = new StringBuffer(bs.length * 2);
        for (byte b : bs) {
            String s = Integer.toHexString(b & 0xff);
            if (s.length() == 1) {
                sb.append('0');
            }
            sb.append(s);
        }

        return sb.toString();

    }

    /**
     * Copies the raw value together with its state, so the target ends up encrypted exactly when
     * this account is.
     */
    public void copyPasswordTo(Account other) {

        if (this.isEncrypted()) {
            other.setEncryptedPassword(password);
        } else {
            other.setPlainPassword(password);
        }

    }

    /**
     * Throws IllegalStateException when the password is still plain text. Otherwise it looks up
     * the mail address and either registers or updates the account, or throws
     * MailAddrUsedByOtherException before anything is written.
     */
    public void store() throws MailAddrUsedByOtherException {

        if (this.isEncrypted() == false) {
            String message = "The account must be encripted before store.";
            logger.error(message);
            throw new IllegalStateException(message);
        }

        if (id == null) {
            Account foundAccount = accountDao.findByMailAddr(mailAddr);
            if (foundAccount != null) {
                if (logger.isWarnEnabled()) {
                    logger.warn("MailAddr '" + mailAddr + "' already exists.");
                }
                throw new MailAddrUsedByOtherException(mailAddr);
            } else {
                accountDao.register(this);
            }
        } else {
            Account foundAccount = accountDao.findByMailAddr(mailAddr);
            // Finding the same address on this account's own id counts as no conflict, so saving
            // an unchanged address succeeds.
            if (foundAccount != null && foundAccount.getId().equals(id) == false) {
                if (logger.isWarnEnabled()) {
                    logger.warn("MailAddr '" + mailAddr + "' already exists.");
                }
                throw new MailAddrUsedByOtherException(mailAddr);
            } else {
                accountDao.update(this);
            }
        }

    }

    /**
     * Purges keys older than authKeyExpirationSeconds (one day by default) before generating a new
     * key for this account's id.
     */
    public void retrieveTemporaryAuthKey() {

        accountDao.deleteOldTemporaryAuthKey(authKeyExpirationSeconds);

        String temporaryAuthKey = accountDao.generateTemporaryAuthKey(id);

        if (logger.isDebugEnabled()) {
            logger.debug("The temporary auth key was generated.");
        }

        this.temporaryAuthKey = temporaryAuthKey;

    }

    public void deleteTemporaryAuthKey() {

        accountDao.deleteTemporaryAuthKey(id);
        temporaryAuthKey = null;

    }

    public boolean addRole(Role role) {

        return roles.add(role);

    }

    public boolean addRoles(Collection<? extends Role> roles) {

        return this.roles.addAll(roles);

    }

    public void clearRoles() {

        roles.clear();

    }

    public boolean removeRole(Object role) {

        return roles.remove(role);

    }

    public boolean removeRoles(Collection<?> roles) {

        return this.roles.removeAll(roles);

    }

    public boolean retainRoles(Collection<?> roles) {

        return this.roles.retainAll(roles);

    }

    public Integer getId() {

        return id;

    }

    public void setId(Integer id) {

        this.id = id;

    }

    public String getMailAddr() {

        return mailAddr;

    }

    public void setMailAddr(String mailAddr) {

        this.mailAddr = mailAddr;

    }

    /**
     * Never returns plain text: an unencrypted password is reported as HIDDEN_PASSWORD, so
     * UserDetails callers see either the digest or the mask.
     */
    public String getPassword() {

        if (this.isEncrypted()) {
            return password;
        } else {
            return HIDDEN_PASSWORD;
        }

    }

    /**
     * Unlike setPlainPassword and setEncryptedPassword, this leaves the encrypted flag as it is.
     */
    public void setPassword(String password) {

        this.password = password;

    }

    /**
     * The only way to read the plain text, and it is allowed only before encryption.
     */
    protected String getPlainPassword() throws IllegalStateException {

        if (this.isEncrypted()) {
            String message = "Password already encrypted.";
            throw new IllegalStateException(message);
        }

        return password;

    }

    public void setPlainPassword(String password) {

        this.encrypted = false;
        this.password = password;

    }

    public void setEncryptedPassword(String password) {

        this.encrypted = true;
        this.password = password;

    }

    public boolean isEncrypted() {

        return encrypted;

    }

    public void setEncrypted(boolean encrypted) {

        this.encrypted = encrypted;

    }

    /**
     * A read-only view; roles change only through the add, remove, retain, clear and set methods.
     */
    public Set<Role> getRoles() {

        return Collections.unmodifiableSet(roles);

    }

    /**
     * Replaces the contents but keeps the same final set instance.
     */
    public void setRoles(Set<Role> roles) {

        this.roles.clear();
        this.roles.addAll(roles);

    }

    public Status getStatus() {

        return status;

    }

    public void setStatus(Status status) {

        this.status = status;

    }

    /**
     * Throws IllegalArgumentException for a name that is not a Status constant.
     */
    public void setStatus(String status) {

        this.status = Status.valueOf(status);

    }

    public String getTemporaryAuthKey() {

        return temporaryAuthKey;

    }

    public void setTemporaryAuthKey(String temporaryAuthKey) {

        this.temporaryAuthKey = temporaryAuthKey;

    }

    public void setAuthKeyExpirationSeconds(int authKeyExpirationSeconds) {

        this.authKeyExpirationSeconds = authKeyExpirationSeconds;

    }

    public String getUsername() {

        return mailAddr;

    }

    /**
     * One authority per role, named after the enum constant, for example "ROLE_ADMIN". The order
     * follows HashSet iteration and is not defined.
     */
    public GrantedAuthority[] getAuthorities() {

        GrantedAuthority[] authorities = new GrantedAuthority[roles.size()];
        int i = 0;
        for (Role role : roles) {
            authorities[i++] = new GrantedAuthorityImpl(role.toString());
        }
        return authorities;

    }

    /**
     * Each of these four flags is false only for its own status. A LOCKED account, for example,
     * still counts as enabled, and a null status makes all four true.
     */
    public boolean isAccountNonExpired() {

        return status != Status.EXPIRED;

    }

    public boolean isAccountNonLocked() {

        return status != Status.LOCKED;

    }

    public boolean isCredentialsNonExpired() {

        return status != Status.CREDENTIALS_EXPIRED;

    }

    public boolean isEnabled() {

        return status != Status.DISABLED;

    }

    public void setAccountDao(AccountDao accountDao) {

        this.accountDao = accountDao;

    }

}
