/*
 * Stand-in for the molecule painter of the maker's chemistry toolkit (beldetia.marvin), which can't be
 * had. It holds the display options and draws a molecule with CDK's depiction, honouring the implicit
 * hydrogen mode and the R/S and E/Z labels; the other options are only kept.
 */
package beldetia.marvin;

import beldetia.struc.Molecule;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.openscience.cdk.CDKConstants;
import org.openscience.cdk.depict.DepictionGenerator;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.geometry.cip.CIPTool;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IChemObject;
import org.openscience.cdk.renderer.generators.standard.StandardGenerator;

public class MolPrinter {

    private boolean atomPropertiesVisible = true;
    private boolean lonePairsVisible;
    private boolean lonePairsAutoCalculated;
    private boolean valenceErrorVisible;
    private int chiralitySupport;
    private boolean ezLabelsVisible;
    private String implicitH = "heteroterm";
    /** The last picture of each molecule with the size, atom and bond counts and options it was drawn for. */
    private final Map<Molecule, Object[]> cache = Collections.synchronizedMap(new WeakHashMap<>());

    public boolean isAtomPropertiesVisible() {
        return atomPropertiesVisible;
    }

    public void setAtomPropertiesVisible(boolean visible) {
        atomPropertiesVisible = visible;
    }

    public boolean isLonePairsVisible() {
        return lonePairsVisible;
    }

    public void setLonePairsVisible(boolean visible) {
        lonePairsVisible = visible;
    }

    public boolean isLonePairsAutoCalculated() {
        return lonePairsAutoCalculated;
    }

    public void setLonePairsAutoCalculated(boolean auto) {
        lonePairsAutoCalculated = auto;
    }

    public boolean isValenceErrorvisible() {
        return valenceErrorVisible;
    }

    public void setValenceErrorVisible(boolean visible) {
        valenceErrorVisible = visible;
    }

    /** @return 0 = no R/S labels, 1 = on chiral centres marked by the user, 2 = on all atoms */
    public int getChiralitySupport() {
        return chiralitySupport;
    }

    public void setChiralitySupport(int support) {
        chiralitySupport = support;
    }

    public boolean isEZLabelsVisible() {
        return ezLabelsVisible;
    }

    public void setEZLabelsVisible(boolean visible) {
        ezLabelsVisible = visible;
    }

    /** @return "off", "all", "hetero", "heteroterm" or "" */
    public String getImplicitH() {
        return implicitH;
    }

    public void setImplicitH(String implicitH) {
        this.implicitH = implicitH;
    }

    /**
     * Draws the molecule fitted into an image of the given size; an empty, null or undrawable
     * molecule gives a blank image.
     */
    public BufferedImage createImage(Molecule mol, int width, int height) {
        if (mol != null && !mol.isEmpty() && width >= 8 && height >= 8) {
            IAtomContainer container = mol.getContainer();
            String key = width + "x" + height + " " + container.getAtomCount() + "/" + container.getBondCount() + " "
                    + chiralitySupport + ezLabelsVisible + implicitH;
            Object[] cached = cache.get(mol);
            if (cached != null && cached[0].equals(key)) {
                return (BufferedImage) cached[1];
            }
            try {
                BufferedImage image = depict(container.clone(), width, height);
                cache.put(mol, new Object[] {key, image});
                return image;
            } catch (Exception | Error e) {
                // undrawable: blank image below
            }
        }
        return new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
    }

    /** Paints the molecule into the box (0, 0, width, height) of the graphics. */
    public void paint(Graphics g, Molecule mol, int width, int height) {
        g.drawImage(createImage(mol, width, height), 0, 0, null);
    }

    private BufferedImage depict(IAtomContainer container, int width, int height) throws CDKException {
        if ("off".equals(implicitH)) {
            for (IAtom atom : container.atoms()) {
                atom.setImplicitHydrogenCount(0);
            }
        }
        if (chiralitySupport == 2 || ezLabelsVisible) {
            CIPTool.label(container);
            if (chiralitySupport == 2) {
                for (IAtom atom : container.atoms()) {
                    label(atom.getProperty(CDKConstants.CIP_DESCRIPTOR), atom);
                }
            }
            if (ezLabelsVisible) {
                for (IBond bond : container.bonds()) {
                    label(bond.getProperty(CDKConstants.CIP_DESCRIPTOR), bond);
                }
            }
        }
        // larger boxes draw larger, up to three times the normal bond length (CDK shrinks to fit)
        double zoom = Math.max(1, Math.min(3, Math.min(width, height) / 120.0));
        DepictionGenerator generator = new DepictionGenerator().withSize(width, height).withZoom(zoom)
                .withAtomColors().withBackgroundColor(new Color(0, 0, 0, 0))
                .withAnnotationColor(Color.BLUE);
        if ("all".equals(implicitH)) {
            generator = generator.withCarbonSymbols();
        } else if ("heteroterm".equals(implicitH)) {
            generator = generator.withTerminalCarbons();
        }
        return generator.depict(container).toImg();
    }

    private static void label(Object descriptor, IChemObject object) {
        if (descriptor != null && !"NONE".equals(descriptor.toString())) {
            object.setProperty(StandardGenerator.ANNOTATION_LABEL, "(" + descriptor + ")");
        }
    }
}
