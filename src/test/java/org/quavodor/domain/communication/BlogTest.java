/*
 * Tests blogs end to end. One helper stores a blog whose overview message has the code as its
 * English subject, and another posts entries. The tests check counting and paging, comments,
 * deletion rules, code uniqueness and public listings. Deleting an entry removes its comments, and
 * a blog can be deleted only once it has no entries.
 */
package org.quavodor.domain.communication;

import static org.junit.Assert.*;

import java.util.Locale;

import org.junit.Test;
import org.quavodor.ContextTestCase;
import org.quavodor.dao.BlogDao;
import org.quavodor.dao.CommentDao;
import org.quavodor.domain.accesscontrol.OwnerOnly;
import org.quavodor.domain.accesscontrol.Public;
import org.quavodor.domain.accesscontrol.UserOnly;

public class BlogTest extends ContextTestCase {

    private Blog blog(String code, int ownerId, Class<? extends org.quavodor.domain.accesscontrol.AccessControl> read)
            throws Exception {
        // The overview is an unstored message whose subject is the code. The first control uses
        // the given type; the other two are OwnerOnly and UserOnly.
        Blog blog = domainFactory.prototype(new Blog(code, message(ownerId, code), ownerId, control(read),
                control(OwnerOnly.class), control(UserOnly.class)));
        blog.store();
        return blog;
    }

    private BlogEntry post(Blog blog, String subject) {
        BlogEntry entry = domainFactory.prototype(BlogEntry.class);
        // Each entry's message belongs to the blog owner and has the given subject.
        entry.setEntry(message(blog.getOwnerId(), subject));
        blog.post(entry);
        return entry;
    }

    @Test
    public void postPageAndComment() throws Exception {
        BlogTable blogs = bean("blogTable");
        BlogDao blogDao = bean("blogDao");
        int alice = user("alice").getId();
        Blog blog = blog("diary", alice, Public.class);
        for (int i = 1; i <= 3; i++) {
            post(blog, "entry " + i);
        }
        Blog found = blogs.findByCode("diary");
        assertEquals("diary", found.getOverview().getSubject(Locale.ENGLISH));
        found.retrieveCount();
        assertEquals(3, found.getCount());
        // With three entries, retrieveEntries(1, 5) gives two, so the first argument skips one
        // entry and the second only caps the size; index 0 holds entry 2.
        found.retrieveEntries(1, 5);
        assertEquals(2, found.getEntries().size());
        assertEquals("entry 2", found.getEntries().get(0).getEntry().getSubject());

        BlogEntry entry = found.getEntries().get(1);
        // A comment takes two steps: its own row through CommentDao, then the link to the entry
        // through registerComment.
        Comment comment = domainFactory.prototype(Comment.class);
        comment.setAuthorId(user("bob").getId());
        comment.setBody("Nice");
        comment.setRegistrationDate(blogDao.getCurrentDate());
        ((CommentDao) bean("commentDao")).register(comment);
        blogDao.registerComment(entry.getId(), comment.getId());
        assertEquals(1, blogDao.countComment(entry.getId()));
        assertEquals("Nice", blogDao.findComments(entry.getId()).get(0).getBody());

        // Deleting the entry also removes its comment row, and the blog keeps its other two
        // entries.
        blogDao.deleteBlogEntry(entry.getId());
        assertEquals(2, blogDao.countBlogEntry(blog.getId()));
        assertEquals(0, jdbc.queryForInt("SELECT COUNT(*) FROM Comment"));
    }

    @Test
    public void codeIsUniqueAndBlogWithEntriesStays() throws Exception {
        BlogTable blogs = bean("blogTable");
        int alice = user("alice").getId();
        Blog blog = blog("diary", alice, Public.class);
        try {
            // A second blog with a code already in use fails on store.
            blog("diary", alice, Public.class);
            fail();
        } catch (BlogCodeUsedByOtherException expected) {
        }
        BlogEntry entry = post(blog, "first");
        try {
            // A blog that still has an entry is refused on delete; once the entry is gone, delete
            // succeeds and no Message rows remain for the overview or the entry.
            blog.delete();
            fail();
        } catch (BlogEntryExistException expected) {
        }
        ((BlogDao) bean("blogDao")).deleteBlogEntry(entry.getId());
        blog.delete();
        assertNull(blogs.findByCode("diary"));
        assertEquals(0, jdbc.queryForInt("SELECT COUNT(*) FROM Message"));
    }

    @Test
    public void publicBlogsAndBlogsOfOwner() throws Exception {
        BlogDao blogDao = bean("blogDao");
        int alice = user("alice").getId();
        blog("open", alice, Public.class);
        blog("members", alice, UserOnly.class);
        blog("bobs", user("bob").getId(), Public.class);
        // Of three blogs, only the two with a Public read control count as public, across both
        // owners; findByOwnerId counts both of alice's regardless of access.
        assertEquals(2, blogDao.findPublicBlogs().size());
        // The argument caps the random pick at one blog.
        assertEquals(1, blogDao.findPublicBlogsRandomly(1).size());
        assertEquals(2, ((BlogTable) bean("blogTable")).findByOwnerId(alice).size());
    }
}
