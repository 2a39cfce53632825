/*
 * A table module that provides Thread lookups by handing the injected ThreadDao to
 * SimpleTableModule as its finder.
 */
package org.quavodor.domain.communication;

import org.quavodor.dao.SimpleFindable;
import org.quavodor.dao.ThreadDao;
import org.quavodor.domain.SimpleTableModule;

public class ThreadTable extends SimpleTableModule<Thread> {

	private ThreadDao threadDao;

	@Override
	protected SimpleFindable<Thread> getSimpleDao() {
		return threadDao;
	}

	public void setThreadDao(ThreadDao threadDao) {
		this.threadDao = threadDao;
	}

}
