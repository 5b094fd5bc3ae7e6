/*
 * Describes QUpServiceModule to Dagger's runtime graph: QUPService is the class whose members it
 * injects, it has no static injections or included modules, and newModule creates the module
 * instance.
 */
package com.mivitra.taxidriver.client.core.service;

import dagger.internal.ModuleAdapter;

/**
 * A manifest of {@code @Provides} methods for QUpServiceModule.
 */
public final class QUPService$QUpServiceModule$$ModuleAdapter extends ModuleAdapter<QUPService.QUpServiceModule> {
    /**
     * Key in Dagger's "members/" form, naming QUPService as the class whose fields this module's
     * graph injects.
     */
    private static final String[] INJECTS = { "members/com.mivitra.taxidriver.client.core.service.QUPService" };
    private static final Class<?>[] STATIC_INJECTIONS = { };
    private static final Class<?>[] INCLUDES = { };

    public QUPService$QUpServiceModule$$ModuleAdapter() {
        // The flags mark the module as not overriding other bindings and as complete, so graph
        // validation expects every dependency it needs to be resolvable.
        super(QUPService.QUpServiceModule.class, INJECTS, STATIC_INJECTIONS,
                false /*overrides*/,
                INCLUDES,
                true /*complete*/,
                false /*library*/);
    }

    @Override public QUPService.QUpServiceModule newModule() {
        return new QUPService.QUpServiceModule();
    }
}
