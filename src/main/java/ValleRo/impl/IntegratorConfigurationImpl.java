/*
 * Models the root IntegratorConfiguration element on top of the inherited type implementation,
 * adding the element's own name, the wrapping start and end tags on output, and a parser state
 * machine for input. serializeBody opens the element and then lets the superclass write
 * namespaces, attributes and child content, in that order, before closing it. The nested
 * Unmarshaller consumes the start tag itself, hands everything inside to a superclass
 * Unmarshaller, then consumes the end tag and returns control to its parent handler.
 * createRawValidator caches one grammar for all instances and wraps it for validation on each
 * call.
 */
package ValleRo.impl;

import ValleRo.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import ValleRo.impl.runtime.UnmarshallableObject;
import ValleRo.impl.runtime.UnmarshallingContext;
import ValleRo.impl.runtime.UnmarshallingEventHandler;
import ValleRo.impl.runtime.ValidatableObject;
import ValleRo.impl.runtime.XMLSerializable;
import ValleRo.impl.runtime.XMLSerializer;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Java content class for anonymous complex type.
 *  <p>
 *  The following schema fragment specifies the expected content contained within this java content object.
 *  <p>
 *  <pre>
 *  &lt;element name="IntegratorConfiguration">
 *    &lt;complexType>
 *      &lt;complexContent>
 *        &lt;extension base="{}IntegratorConfigurationType"/>
 *      &lt;/complexContent>
 *    &lt;/complexType>
 *  &lt;/element>
 *  </pre>
 * 
 */
public class IntegratorConfigurationImpl
    extends ValleRo.impl.IntegratorConfigurationTypeImpl
    implements ValleRo.IntegratorConfiguration, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    public static final Class version = ValleRo.impl.JAXBVersion.class;
    /**
     * Shared by all instances; it stays null until the first createRawValidator call fills it.
     */
    private static Grammar schemaFragment;

    private final static Class PRIMARY_INTERFACE_CLASS() {
        return ValleRo.IntegratorConfiguration.class;
    }

    /**
     * The empty namespace and this local name must match the checks in the Unmarshaller and the
     * tag written by serializeBody, so changing one means changing all three.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "IntegratorConfiguration";
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new ValleRo.impl.IntegratorConfigurationImpl.Unmarshaller(context);
    }

    /**
     * The serializer needs namespace declarations, then endNamespaceDecls, then attributes, then
     * endAttributes, before any body content. The calls go through super because this class's own
     * serializeURIs and serializeAttributes write nothing.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "IntegratorConfiguration");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * Left empty so the inherited attributes are written only inside serializeBody, under this
     * element's own start tag.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public Class getPrimaryInterface() {
        return ValleRo.IntegratorConfiguration.class;
    }

    /**
     * Each call returns a new declaration, but the grammar is deserialized only once and then
     * reused.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * State machine: 0 = before the start tag, 1 = inside the element,
     * 2 = body handled, 3 = end tag consumed.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Starts at the given state instead of 0, so a caller that has already consumed part of
         * the element can resume from that point.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            return ValleRo.impl.IntegratorConfigurationImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            switch (this.state) {
                case  0 :
                    // The == comparison checks references, so it matches only when the parser
                    // supplies interned name strings.
                    if (("IntegratorConfiguration" == ___local)&&("" == ___uri)) {
                        // Saves the root's attributes so the inherited handler can read them. The
                        // matching popAttributes happens at the end tag in state 2, which keeps
                        // the context's stack balanced.
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return ;
                    }
                    break;
                case  1 :
                    // Each branch here, including the fallback below, spawns the inherited handler
                    // and resumes at state 2, so the type's handler decides what each child
                    // element means.
                    if (("requestFolder" == ___local)&&("" == ___uri)) {
                        spawnHandlerFromEnterElement(((IntegratorConfigurationTypeImpl) IntegratorConfigurationImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("responseFolder" == ___local)&&("" == ___uri)) {
                        spawnHandlerFromEnterElement(((IntegratorConfigurationTypeImpl) IntegratorConfigurationImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("enableItemUpdates" == ___local)&&("" == ___uri)) {
                        spawnHandlerFromEnterElement(((IntegratorConfigurationTypeImpl) IntegratorConfigurationImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    spawnHandlerFromEnterElement(((IntegratorConfigurationTypeImpl) IntegratorConfigurationImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                    return ;
                // After the end tag the element is complete, so any later event belongs to the
                // enclosing handler.
                case  3 :
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            // Events not handled above, such as a different root name in state 0, go to the base
            // handler's default.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (this.state) {
                case  1 :
                    // An end tag in state 1 means the body is empty. The inherited handler is
                    // still spawned with this event, so it sees empty content before control comes
                    // back at state 2.
                    spawnHandlerFromLeaveElement(((IntegratorConfigurationTypeImpl) IntegratorConfigurationImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                    return ;
                case  2 :
                    // Only the root's own end tag moves the machine to state 3. A different end
                    // tag here falls through to the base handler.
                    if (("IntegratorConfiguration" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
                case  3 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (this.state) {
                case  1 :
                    // Attributes seen on the root are handled by the inherited type's handler,
                    // just like child elements.
                    spawnHandlerFromEnterAttribute(((IntegratorConfigurationTypeImpl) IntegratorConfigurationImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                    return ;
                case  3 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (this.state) {
                case  1 :
                    spawnHandlerFromLeaveAttribute(((IntegratorConfigurationTypeImpl) IntegratorConfigurationImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                    return ;
                case  3 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Text goes to the inherited handler in state 1 or back to the parent in state 3. Any
         * RuntimeException raised along the way, for example while converting a value, is reported
         * with the offending text through handleUnexpectedTextException.
         */
        public void handleText(String value)
            throws SAXException
        {
            try {
                dispatch: 
                switch (this.state) {
                    case  1 :
                        spawnHandlerFromText(((IntegratorConfigurationTypeImpl) IntegratorConfigurationImpl.this).new Unmarshaller(context), 2, value);
                        return ;
                    case  3 :
                        revertToParentFromText(value);
                        break dispatch;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
