/*
 * Base for domain tables whose subclasses provide a findable DAO. It offers three lookups: find
 * returns null for an unknown id, exist turns that into a boolean, and get throws instead.
 */
package org.quavodor.domain;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quavodor.dao.SimpleFindable;

public abstract class SimpleTableModule<D> {

    protected final Log logger = LogFactory.getLog(this.getClass());

    protected abstract SimpleFindable<D> getSimpleDao();

    public D find(int id) {

        return this.getSimpleDao().find(id);

    }

    public boolean exist(int id) {

        return this.find(id) != null;

    }

    /**
     * The message names the concrete table class, for example "The AccountTable ID '5' not
     * found.", and is logged at error level before being thrown.
     */
    public D get(int id) throws IllegalArgumentException {

        D domain = this.find(id);

        if (domain == null) {
            String message = "The " + this.getClass().getSimpleName()
                    + " ID '" + id + "' not found.";
            logger.error(message);
            throw new IllegalArgumentException(message);
        }

        return domain;

    }

}
