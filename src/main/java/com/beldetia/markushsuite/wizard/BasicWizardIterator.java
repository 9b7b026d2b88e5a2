/*
 * Steps through a fixed list of wizard panels and keeps the WizardDescriptor given to initialize
 * so subclasses can reach it until uninitialize clears it.
 */
package com.beldetia.markushsuite.wizard;

import java.util.List;

import org.openide.WizardDescriptor;

public abstract class BasicWizardIterator 
        extends    WizardDescriptor.ArrayIterator<WizardDescriptor>
        implements WizardDescriptor.AsynchronousInstantiatingIterator<WizardDescriptor> {

    private WizardDescriptor wd;

    public BasicWizardIterator(List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
        super(panels);
    }    
    
    
    @Override
    public void initialize(WizardDescriptor wd) {
        this.wd = wd;
    }

    @Override
    public void uninitialize(WizardDescriptor wd) {
        this.wd = null;
    }

    /**
     * Returns null before initialize and after uninitialize.
     */
    public WizardDescriptor getWizardDesicriptor() {
        return this.wd;
    }    
    
}
