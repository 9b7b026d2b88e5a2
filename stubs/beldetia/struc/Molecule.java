/*
 * Stand-in for the molecule of the maker's chemistry toolkit (beldetia.struc), which can't be had.
 * A structure over a CDK atom container; equality stays identity.
 */
package beldetia.struc;

import java.util.LinkedHashMap;
import java.util.Map;

import org.openscience.cdk.aromaticity.Aromaticity;
import org.openscience.cdk.aromaticity.ElectronDonation;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.geometry.GeometryUtil;
import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

public class Molecule extends MoleculeGraph implements Cloneable {

    private static final Aromaticity AROMATICITY =
            new Aromaticity(ElectronDonation.daylight(), Cycles.or(Cycles.all(), Cycles.all(6)));

    /** String and object properties, in insertion order. */
    private final Map<String, Object> properties = new LinkedHashMap<>();

    public Molecule() {
        this(SilentChemObjectBuilder.getInstance().newAtomContainer());
    }

    public Molecule(IAtomContainer container) {
        super(container);
    }

    public boolean isEmpty() {
        return container.isEmpty();
    }

    @Override
    public Molecule clone() {
        return copyPropertiesTo(new Molecule(cloneContainer(container)));
    }

    public static IAtomContainer cloneContainer(IAtomContainer container) {
        try {
            return container.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    protected <M extends Molecule> M copyPropertiesTo(M copy) {
        ((Molecule) copy).properties.putAll(properties);
        return copy;
    }

    /** Perceives atom types and marks aromatic atoms and bonds (Daylight model). */
    public void aromatize() {
        try {
            AtomContainerManipulator.percieveAtomTypesAndConfigureAtoms(container);
            AROMATICITY.apply(container);
        } catch (CDKException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Removes the atom; each neighbour gets back the hydrogens of the bond it loses. */
    public void removeAtom(MolAtom atom) {
        IAtom removed = atom.getCdkAtom();
        for (IBond bond : container.getConnectedBondsList(removed)) {
            IAtom neighbour = bond.getOther(removed);
            Integer h = neighbour.getImplicitHydrogenCount();
            neighbour.setImplicitHydrogenCount((h == null ? 0 : h) + bond.getOrder().numeric());
        }
        container.removeAtom(removed);
    }

    /** The average molecular mass, implicit hydrogens included; pseudo atoms weigh nothing. */
    public double getMass() {
        IAtomContainer copy = cloneContainer(container);
        for (IAtom atom : copy.atoms()) {
            if (atom.getImplicitHydrogenCount() == null) {
                atom.setImplicitHydrogenCount(0);
            }
        }
        return AtomContainerManipulator.getMass(copy, AtomContainerManipulator.MolWeight);
    }

    /** @return 2 when the atoms have 2D coordinates, 3 with only 3D ones, 0 without coordinates */
    public int getDim() {
        if (!container.isEmpty() && GeometryUtil.has2DCoordinates(container)) {
            return 2;
        }
        return !container.isEmpty() && GeometryUtil.has3DCoordinates(container) ? 3 : 0;
    }

    public void setProperty(String key, String value) {
        setPropertyObject(key, value);
    }

    public String getProperty(String key) {
        Object value = properties.get(key);
        return value == null ? null : value.toString();
    }

    public void setPropertyObject(String key, Object value) {
        if (value == null) {
            properties.remove(key);
        } else {
            properties.put(key, value);
        }
    }

    public Object getPropertyObject(String key) {
        return properties.get(key);
    }

    /** The keys of the properties, in the order they were set. */
    public Iterable<String> getPropertyKeys() {
        return properties.keySet();
    }

    public Properties properties() {
        return new Properties();
    }

    /** This stand-in keeps no cached information: nothing to clear. */
    public void clearCachedInfo(int flags) {
    }

    /** The property handler of a molecule. */
    public class Properties {

        public void setObject(String key, Object value) {
            setPropertyObject(key, value);
        }
    }
}
