/**
 * The curator product's classes that the NetBeans Platform starts: installer, actions, options,
 * windows and services. The options category of the common settings is registered here.
 */
@OptionsPanelController.ContainerRegistration(id = CommonPreferences.OPTS_MAIN_CATEGORY,
        categoryName = CommonPreferences.OPTS_MAIN_CATEGORY,
        iconBase = "com/beldetia/markushsuite/curator/settings32.png", position = 900)
package com.beldetia.markushsuite.curator;

import com.beldetia.markushsuite.options.CommonPreferences;

import org.netbeans.spi.options.OptionsPanelController;
