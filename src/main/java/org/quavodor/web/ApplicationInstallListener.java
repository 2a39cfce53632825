/*
 * Seeds the application on first start. When the servlet context comes up, it looks for the admin
 * user; if it is missing, it creates the admin account and user, a system information message, a
 * top page message and an admin blog inside one database transaction. The admin user's id returned
 * by the first step owns everything created after it, so the steps must run in this order. Each
 * duplicate exception is rethrown as IllegalStateException, which makes TransactionTemplate roll
 * the transaction back. Nothing is undone on shutdown.
 */
package org.quavodor.web;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.quavodor.domain.Account;
import org.quavodor.domain.DomainFactory;
import org.quavodor.domain.Installer;
import org.quavodor.domain.MailAddrUsedByOtherException;
import org.quavodor.domain.SimpleUser;
import org.quavodor.domain.SimpleUserTable;
import org.quavodor.domain.UserCodeUsedByOtherException;
import org.quavodor.domain.UserNameUsedByOtherException;
import org.quavodor.domain.accesscontrol.OwnerOnly;
import org.quavodor.domain.accesscontrol.Public;
import org.quavodor.domain.accesscontrol.UserOnly;
import org.quavodor.domain.communication.Blog;
import org.quavodor.domain.communication.BlogCodeUsedByOtherException;
import org.quavodor.domain.communication.Message;
import org.quavodor.domain.communication.MessageCodeUsedByOtherException;
import org.quavodor.domain.communication.MessageEntry;

/***
 * アプリケーションを起動時に実行される初期設定。
 */
public class ApplicationInstallListener implements ServletContextListener
{
    /*** ロガー。 */
    protected final Log logger = LogFactory.getLog(getClass());

    /*** アプリケーションコンテキスト。 */
    private ApplicationContext context;
    /*** ドメインファクトリ。 */
    private DomainFactory domainFactory;


    public void contextDestroyed(ServletContextEvent sce)
    {
        //特に何もしない。
    }


    public void contextInitialized(ServletContextEvent sce)
    {
        // Throws IllegalStateException if no root Spring web context has been registered in the
        // servlet context yet.
        context = WebApplicationContextUtils
                .getRequiredWebApplicationContext(sce.getServletContext());
        // Kept in fields because the register methods read both.
        domainFactory =
                (DomainFactory) context.getBean("domainFactory");
        //インストールされている可能性のあるリソースを調べる。
        final SimpleUserTable simpleUserTable =
                (SimpleUserTable) context.getBean("simpleUserTable");
        // The admin user code serves as the install marker: when it exists, the whole install is
        // skipped, so restarting an installed application changes nothing.
        if (!simpleUserTable.existsByCode(WebUtils.ADMIN_USER_CODE)) {
            logger.info("Installing United Front ...");
            //まず管理者情報を登録する。
            final DataSource dataSource = (DataSource) context.getBean("dataSource");
            // A transaction manager built directly on the dataSource bean; a RuntimeException
            // thrown from the callback rolls back, and a normal return commits.
            final TransactionTemplate transactionTemplate =
                    new TransactionTemplate(new DataSourceTransactionManager(dataSource));
            transactionTemplate.execute(new TransactionCallback() {
                public Object doInTransaction(TransactionStatus status)
                {
                    // Runs first because each later step needs the admin user's id.
                    final SimpleUser admin = registerAdministrator();
                    //システム表示用のメッセージを用意する。
                    registerSystemInformation(admin.getId());
                    registerTopPage(admin.getId());
                    //管理者のブログを登録する。
                    registerAdministratorBlog(admin.getId());
                    return null;
                }
            });
            logger.info("Complete Installing United Front.");
        }
    }


    private SimpleUser registerAdministrator()
    {
        logger.info("Installing Administrator ...");
        // The password comes from the adminPassword bean; encrypt is called before the account
        // goes through domainFactory.prototype and is stored.
        Account admin = new Account("administrator@example.com",
                (String) context.getBean("adminPassword"),
                Account.Status.AVAILABLE, Account.Role.ROLE_ADMIN);
        admin.encrypt();
        // Reassigned because prototype returns the object that is stored and whose id is read
        // below.
        admin = domainFactory.prototype(admin);
        try {
            admin.store();
        } catch (MailAddrUsedByOtherException e) {
            logger.error(e.getMessage(), e);
            // An account already using this address aborts the whole install, and the
            // IllegalStateException rolls the transaction back.
            throw new IllegalStateException(e);
        }
        if (logger.isDebugEnabled()) {
            logger.debug("admin account: '" + admin + "'");
        }
        //続いて情報を参照できるようにシステム用のユーザを登録。
        final SimpleUserTable simpleUsers =
                (SimpleUserTable) context
                        .getBeansOfType(SimpleUserTable.class)
                        .values().iterator().next();
        // Uses the first SimpleUserTable bean found by type; if none exists, next() throws
        // NoSuchElementException. The new user is linked to the stored account's id under the code
        // that contextInitialized checks on the next start.
        final SimpleUser user = domainFactory.prototype(
                new SimpleUser(admin.getId(), WebUtils.ADMIN_USER_CODE, "Administrator")
        );
        try {
            // A duplicate user code or name aborts and rolls back like the account step.
            simpleUsers.install(user);
        } catch (UserCodeUsedByOtherException e) {
            logger.error(e.getMessage(), e);
            throw new IllegalStateException(e);
        } catch (UserNameUsedByOtherException e) {
            logger.error(e.getMessage(), e);
            throw new IllegalStateException(e);
        }
        if (logger.isDebugEnabled()) {
            logger.debug("admin user: '" + user + "'");
        }
        //管理者情報に関する登録をしたい場合にこいつを登録しておくと、ここで実行される。
        for (final Object o : context.getBeansOfType(Installer.class).values()) {
            ((Installer) o).install(user.getId());
        }
        // Before this point, every Installer bean has already run with the new user's id inside
        // the same transaction; the returned user's id then owns the remaining records.
        logger.info("Complete Installing Administrator.");
        return user;
    }


    private void registerSystemInformation(int userId)
    {
        logger.info("Installing System Information ...");
        // The admin is both user arguments, the entry map is null, and fresh Public and OwnerOnly
        // prototypes fill the access-control arguments.
        final Message message = domainFactory.prototype(
                new Message
                (
                        WebUtils.SYSTEM_INFORMATION_MESSAGE_CODE,
                        null,
                        userId,
                        userId,
                        domainFactory.prototype(Public.class),
                        domainFactory.prototype(OwnerOnly.class)
                )
        );
        try {
            // A message already holding this code aborts the install.
            message.store();
        } catch (MessageCodeUsedByOtherException e) {
            logger.error(e.getMessage(), e);
            throw new IllegalStateException(e);
        }
        logger.info("Complete Installing System Information.");
    }


    private void registerTopPage(int userId)
    {
        logger.info("Installing Top Page ...");
        // One entry per locale, Japanese and English, built from the Index and Index.description
        // messages; getMessage without a default throws NoSuchMessageException for a missing key,
        // which also aborts the install.
        final Map<Locale, MessageEntry> entryMap = new HashMap<Locale, MessageEntry>();
        entryMap.put(Locale.JAPANESE,
                new MessageEntry(
                        context.getMessage("Index", null, Locale.JAPANESE)
                        , context.getMessage("Index.description", null, Locale.JAPANESE)
                )
        );
        entryMap.put(Locale.ENGLISH,
                new MessageEntry(
                        context.getMessage("Index", null, Locale.ENGLISH)
                        , context.getMessage("Index.description", null, Locale.ENGLISH)
                )
        );
        // Stored under the top page code with the same owner and access controls as the system
        // information message.
        final Message message = domainFactory.prototype(
                new Message
                (
                        WebUtils.TOP_PAGE_MESSAGE_CODE,
                        entryMap,
                        userId,
                        userId,
                        domainFactory.prototype(Public.class),
                        domainFactory.prototype(OwnerOnly.class)
                )
        );
        try {
            message.store();
        } catch (MessageCodeUsedByOtherException e) {
            logger.error(e.getMessage(), e);
            throw new IllegalStateException(e);
        }
        logger.info("Complete Installing Top Page.");
    }


    private void registerAdministratorBlog(int adminId)
    {
        logger.info("Installing Administrator Blog ...");
        // Blog overview message without a message code; subject and body are then set once per
        // locale, so it carries the same two languages as the top page.
        final Message overview =
                domainFactory.prototype(
                        new Message(
                                adminId, adminId,
                                domainFactory.prototype(Public.class),
                                domainFactory.prototype(OwnerOnly.class)
                        )
                );
        overview.setSubject(context.getMessage("Index.adminBlog.subject", null, Locale.JAPANESE)
                , Locale.JAPANESE);
        overview.setBody(context.getMessage("Index.adminBlog.body", null, Locale.JAPANESE)
                , Locale.JAPANESE);
        overview.setSubject(context.getMessage("Index.adminBlog.subject", null, Locale.ENGLISH)
                , Locale.ENGLISH);
        overview.setBody(context.getMessage("Index.adminBlog.body", null, Locale.ENGLISH)
                , Locale.ENGLISH);
        // Blog with code "admin", whose three access-control arguments are new Public, OwnerOnly
        // and UserOnly prototypes.
        final Blog blog =
                domainFactory.prototype(
                        new Blog("admin", overview, adminId,
                                domainFactory.prototype(Public.class),
                                domainFactory.prototype(OwnerOnly.class),
                                domainFactory.prototype(UserOnly.class)
                        )
                );
        try {
            // A taken blog code aborts and rolls back the whole install, including the admin
            // account created earlier.
            blog.store();
        } catch (BlogCodeUsedByOtherException e) {
            throw new IllegalStateException(e);
        }
        logger.info("Complete Installing Administrator Blog.");
    }
}
