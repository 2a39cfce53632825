/*
 * Before each handler runs, copies every entry of the configured map into request attributes. It
 * always returns true, so the chain continues.
 */
package org.quavodor.web.handler;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

public class LocalConfigurationInterceptor extends HandlerInterceptorAdapter {

    /**
     * Attribute names and values to expose. This must be set before the first request.
     */
    private Map<String, Object> properties;

    @Override
    public boolean preHandle(final HttpServletRequest request, final HttpServletResponse response,
            final Object handler) throws Exception {
        for (Map.Entry<String, Object> entry : this.properties.entrySet()) {
            // setAttribute replaces any attribute of the same name that is already on the request.
            request.setAttribute(entry.getKey(), entry.getValue());
        }
        return true;
    }

    /**
     * @param properties the properties to set
     */
    public void setProperties(final Map<String, Object> properties) {
        this.properties = properties;
    }

}
