package org.quavodor.domain;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;

/**
 * Makes domain objects and sets their DAOs, tables, this factory and settings from the beans
 * of the same names as their properties (accountDao, messageTable, availableLocales, ...).
 */
public class DomainFactoryImpl implements DomainFactory, BeanFactoryAware {

    private AutowireCapableBeanFactory beanFactory;

    public <D extends Domain> D prototype(Class<D> clazz) {

        return prototype(clazz.cast(BeanUtils.instantiateClass(clazz)));

    }

    public <D extends Domain> D prototype(D baseDomain) {

        beanFactory.autowireBeanProperties(baseDomain,
                AutowireCapableBeanFactory.AUTOWIRE_BY_NAME, false);
        return baseDomain;

    }

    public void setBeanFactory(BeanFactory beanFactory) {

        this.beanFactory = (AutowireCapableBeanFactory) beanFactory;

    }

}
