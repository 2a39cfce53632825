/*
 * Stores each account's widget list as a whole: register it, replace it with update, and read it
 * back by account id.
 */
package org.quavodor.dao;

import java.util.List;

import org.quavodor.domain.Widget;

/**
 * ウィジェットの配置を管理する。
 * 
 *
 */
public interface WidgetDao extends Dao {
	
	public void register(int accountId, List<Widget> widgets);
	
	public void update(int accountId, List<Widget> widgets);
	
	public List<Widget> find(int accountId);
}
