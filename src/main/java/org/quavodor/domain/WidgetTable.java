/*
 * Keeps each user's list of widgets through WidgetDao. install seeds a new user with only the
 * Google search widget, and store replaces the user's list with the given one. Every read and
 * write goes directly to the DAO, with no caching in this class.
 */
package org.quavodor.domain;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quavodor.dao.WidgetDao;

public class WidgetTable implements Installer {

    protected final Log logger = LogFactory.getLog(this.getClass());

    private WidgetDao widgetDao;


    public void install(int userId) {

        // Google検索ウィジェットのみ。
        List<Widget> widgetList = new ArrayList<Widget>();
        widgetList.add(Widget.GOOGLE_SEARCH);
        // The initial list is written through the same DAO update that later changes use, not
        // through a separate register call.
        this.store(userId, widgetList);

    }

    /**
     * Returns the stored widgets exactly as WidgetDao.find gives them.
     */
    public List<Widget> get(int userId) {

        return widgetDao.find(userId);

    }

    public void store(int userId, List<Widget> widgets) {

        widgetDao.update(userId, widgets);

    }

    public void setWidgetDao(WidgetDao widgetDao) {

        this.widgetDao = widgetDao;

    }

}
