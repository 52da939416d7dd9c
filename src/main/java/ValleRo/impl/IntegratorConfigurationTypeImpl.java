/*
 * Holds three string settings (a request folder, a response folder and an item-updates value) and
 * converts them to and from XML child elements. serializeBody writes each non-null field as an
 * unqualified element in the fixed order requestFolder, responseFolder, enableItemUpdates, and
 * serializeAttributes and serializeURIs emit nothing. The inner Unmarshaller reads the same
 * elements back as a state machine driven by SAX-style callbacks, storing each element's text
 * directly into the outer object's fields. createRawValidator builds one grammar shared by all
 * instances and wraps it for validation.
 */
package ValleRo.impl;

import ValleRo.IntegratorConfigurationType;

public class IntegratorConfigurationTypeImpl implements ValleRo.IntegratorConfigurationType, com.sun.xml.bind.JAXBObject, ValleRo.impl.runtime.UnmarshallableObject, ValleRo.impl.runtime.XMLSerializable, ValleRo.impl.runtime.ValidatableObject
{

    /**
     * Each field holds raw element text with no conversion; null means the element is absent, and
     * serializeBody skips it.
     */
    protected java.lang.String _ResponseFolder;
    protected java.lang.String _RequestFolder;
    protected java.lang.String _EnableItemUpdates;
    /**
     * Points to the JAXBVersion class in this package.
     */
    public final static java.lang.Class version = JAXBVersion 
        .class;
    /**
     * Static, so every instance shares it; it stays null until the first createRawValidator call
     * fills it.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;

    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return IntegratorConfigurationType.class;
    }

    public java.lang.String getResponseFolder() {
        return _ResponseFolder;
    }

    public void setResponseFolder(java.lang.String value) {
        _ResponseFolder = value;
    }

    public java.lang.String getRequestFolder() {
        return _RequestFolder;
    }

    public void setRequestFolder(java.lang.String value) {
        _RequestFolder = value;
    }

    public java.lang.String getEnableItemUpdates() {
        return _EnableItemUpdates;
    }

    public void setEnableItemUpdates(java.lang.String value) {
        _EnableItemUpdates = value;
    }

    /**
     * Each call returns a new handler tied to this object, so parsed text lands in this instance's
     * fields.
     */
    public ValleRo.impl.runtime.UnmarshallingEventHandler createUnmarshaller(ValleRo.impl.runtime.UnmarshallingContext context) {
        return new IntegratorConfigurationTypeImpl.Unmarshaller(context);
    }

    /**
     * The output order matches the order the Unmarshaller accepts. If requestFolder came after
     * responseFolder, the reader would already be past state 0 and would not match it.
     */
    public void serializeBody(ValleRo.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        if (_RequestFolder!= null) {
            // An empty namespace URI gives an unqualified element, and no namespace declarations
            // or attributes follow, so both sections close at once.
            context.startElement("", "requestFolder");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(_RequestFolder, "RequestFolder");
            } catch (java.lang.Exception e) {
                // A conversion failure goes to the shared handler instead of escaping here; if
                // that handler returns, endElement below still closes the element.
                ValleRo.impl.runtime.Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        if (_ResponseFolder!= null) {
            context.startElement("", "responseFolder");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(_ResponseFolder, "ResponseFolder");
            } catch (java.lang.Exception e) {
                ValleRo.impl.runtime.Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        if (_EnableItemUpdates!= null) {
            context.startElement("", "enableItemUpdates");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(_EnableItemUpdates, "EnableItemUpdates");
            } catch (java.lang.Exception e) {
                ValleRo.impl.runtime.Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
    }

    /**
     * This type has no attributes.
     */
    public void serializeAttributes(ValleRo.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public void serializeURIs(ValleRo.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() {
        return (IntegratorConfigurationType.class);
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // The grammar is deserialized only when the cache is empty; later calls reuse it and only
        // create a new declaration wrapper.
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    // SAX-driven state machine that fills the request/response folder and item-update fields
    public class Unmarshaller
        extends ValleRo.impl.runtime.AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(ValleRo.impl.runtime.UnmarshallingContext context) {
            super(context, "-------");
        }

        /**
         * Lets a caller start the machine at a chosen state instead of the default one.
         */
        protected Unmarshaller(ValleRo.impl.runtime.UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public java.lang.Object owner() {
            return IntegratorConfigurationTypeImpl.this;
        }

        /**
         * States 0, 3 and 6 each wait for one optional element. On a mismatch the state moves to
         * the next waiting state and the loop retries the same event, so absent elements are
         * skipped. For example, if responseFolder is the first element, it fails in state 0, moves
         * to 3, matches there and goes to 4.
         */
        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            while (true) {
                switch (state) {
                    case  0:
                        // Strings are compared with ==, so this matches only when the parser
                        // passes the very same String instance as the literal, not merely an equal
                        // one.
                        if (("requestFolder" == ___local)&&("" == ___uri)) {
                            // The attributes pushed here are popped in leaveElement when the
                            // matching end tag arrives.
                            context.pushAttributes(__atts, true);
                            state = 1;
                            return ;
                        }
                        state = 3;
                        continue;
                    case  3:
                        if (("responseFolder" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 4;
                            return ;
                        }
                        state = 6;
                        continue;
                    case  6:
                        if (("enableItemUpdates" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 6;
                            return ;
                        }
                        state = 9;
                        continue;
                    // In states that expect no start tag, the event goes to the base class.
                    default:
                        super.enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                }
            }
        }

        /**
         * States 2, 5 and 8 follow a field's text and close that field's element. States 3 and 6
         * move forward when their element never appeared, and state 9 returns control to the
         * parent handler. For example, an outer end tag in state 3 steps 3 to 6 to 9 and then
         * reverts.
         */
        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            while (true) {
                switch (state) {
                    case  2:
                        if (("requestFolder" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 3;
                            return ;
                        }
                        // If an end tag with a different name arrives while a field is open, the
                        // loop falls through to the base class below.
                        break;
                    case  3:
                        state = 6;
                        continue;
                    case  5:
                        if (("responseFolder" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 6;
                            return ;
                        }
                        break;
                    case  6:
                        state = 9;
                        continue;
                    case  8:
                        if (("enableItemUpdates" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    case  9:
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    default:
                        break;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * With no attributes declared, any attribute event skips every remaining optional state up
         * to 9 and hands the event back to the parent.
         */
        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            while (true) {
                switch (state) {
                    case  0:
                        state = 3;
                        continue;
                    case  3:
                        state = 6;
                        continue;
                    case  6:
                        state = 9;
                        continue;
                    case  9:
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    default:
                        super.enterAttribute(___uri, ___local, ___qname);
                        return ;
                }
            }
        }

        /**
         * This follows the same skip-to-9 path as enterAttribute, so the parent receives the
         * event.
         */
        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            while (true) {
                switch (state) {
                    case  0:
                        state = 3;
                        continue;
                    case  3:
                        state = 6;
                        continue;
                    case  6:
                        state = 9;
                        continue;
                    case  9:
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    default:
                        super.leaveAttribute(___uri, ___local, ___qname);
                        return ;
                }
            }
        }

        /**
         * Text right after a matched start tag (state 1, 4 or 6) is stored in the matching field,
         * and the state moves to the closing state 2, 5 or 8. Text in state 0 moves the machine to
         * 3, where the default case then drops it. Text in any other state is ignored.
         */
        public void handleText(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                while (true) {
                    switch (state) {
                        case  0:
                            state = 3;
                            continue;
                        case  1:
                            state = 2;
                            eatText2(value);
                            return ;
                        case  4:
                            state = 5;
                            eatText1(value);
                            return ;
                        case  6:
                            state = 8;
                            eatText3(value);
                            return ;
                        default:
                            return ;
                    }
                }
            } catch (java.lang.RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Fills ResponseFolder with the text exactly as received; any failure goes to the base
         * class's conversion handler.
         */
        private void eatText1(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                IntegratorConfigurationTypeImpl.this._ResponseFolder = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Fills RequestFolder the same way, with the raw text.
         */
        private void eatText2(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                IntegratorConfigurationTypeImpl.this._RequestFolder = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Fills EnableItemUpdates with the raw text; the value is not parsed as a boolean.
         */
        private void eatText3(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                IntegratorConfigurationTypeImpl.this._EnableItemUpdates = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
