package be.ac.garvevex.cocompose.io.xmi;

import be.ac.garvevex.cocompose.lang.DefaultSuperModelVisitor;
import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.core.Model;
import be.ac.garvevex.cocompose.lang.core.RefinedElement;

import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Reads link attributes of an element from the XMI attributes and
 * resolves them to elements through the element map.
 */
public class XMIElementLinkAttributesReader extends DefaultSuperModelVisitor
{
    private Attributes atts = null;
    private Map elementMap = null;
    
    /**
     * A null map is rejected here so visitModel can look ids up without a check.
     */
    public XMIElementLinkAttributesReader(Map elementMap) throws ModelElementException
    {
        //throw an exception if the elementMap is null.
        if (elementMap == null) throw new ModelElementException("ElementMap may not be null");
        this.elementMap = elementMap;
    }
    
    /**
     * Must be set before a Model is visited, since visitModel reads from these attributes
     * directly.
     */
    public void setAttributes(Attributes atts)
    {
        this.atts = atts;
    }
    
    public void visitModel(Model model) throws ModelElementException
    {
        super.visitModel(model);

        //set default element
        String defElementId = atts.getValue(XMI.CoCompose.qName("defaultElement"));
        // Without a defaultElement attribute the model's default element is left unchanged.
        if (defElementId != null)
        {
            //get from elementMap.
            Object defElement = elementMap.get(defElementId);
            // Ids missing from the map, or mapped to anything but a RefinedElement, are ignored.
            // Otherwise both sides of the link are set.
            if (defElement instanceof RefinedElement)
            {
                model.setDefaultElement((RefinedElement)defElement);
                ((RefinedElement)defElement).setDefaultElementOf(model);
            }
        }
    }
}
