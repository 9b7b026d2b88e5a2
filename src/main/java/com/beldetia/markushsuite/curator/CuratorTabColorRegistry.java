package com.beldetia.markushsuite.curator;

import com.beldetia.markushsuite.service.AbstractTabColorRegistry;

import org.openide.util.lookup.ServiceProvider;

/**
 * The curator's one tab colour sequence: each newly opened Markush editor takes its next colour.
 */
@ServiceProvider(service = AbstractTabColorRegistry.class)
public final class CuratorTabColorRegistry extends AbstractTabColorRegistry {
}
