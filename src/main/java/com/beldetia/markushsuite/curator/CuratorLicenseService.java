package com.beldetia.markushsuite.curator;

import com.beldetia.markushsuite.service.AbstractLicenseService;

/**
 * Licence check of the curator product: the curator licence or the whole suite's licence.
 */
final class CuratorLicenseService extends AbstractLicenseService {

    CuratorLicenseService() {
        super("Structure Curator", "Structure Curator", "Markush Suite");
    }
}
