package ValleRo;

import ValleRo.impl.runtime.DefaultJAXBContextImpl;
import ValleRo.impl.runtime.GrammarInfo;
import ValleRo.impl.runtime.GrammarInfoImpl;

import javax.xml.bind.JAXBException;
import javax.xml.bind.PropertyException;
import javax.xml.namespace.QName;

/**
 * Factory for this package.
 *  <p>
 *  This class contains factory methods for Java content objects
 *  specific to this package.
 * 
 */
public class ObjectFactory
    extends DefaultJAXBContextImpl
{

    private static java.util.HashMap defaultImplementations = new java.util.HashMap(16, 0.75F);
    private static java.util.HashMap rootTagMap = new java.util.HashMap();
    public final static GrammarInfo grammarInfo;
    public final static Class version;

    static {
        version = ValleRo.impl.JAXBVersion.class;
        grammarInfo = new GrammarInfoImpl(rootTagMap, defaultImplementations, ValleRo.ObjectFactory.class);
        defaultImplementations.put(ValleRo.IntegratorConfigurationType.class, "ValleRo.impl.IntegratorConfigurationTypeImpl");
        defaultImplementations.put(ValleRo.IntegratorConfiguration.class, "ValleRo.impl.IntegratorConfigurationImpl");
        rootTagMap.put(new QName("", "IntegratorConfiguration"), ValleRo.IntegratorConfiguration.class);
    }

    public ObjectFactory() {
        super(grammarInfo);
    }

    @Override
    public Object newInstance(Class javaContentInterface)
        throws JAXBException
    {
        return super.newInstance(javaContentInterface);
    }

    @Override
    public Object getProperty(String name)
        throws PropertyException
    {
        return super.getProperty(name);
    }

    @Override
    public void setProperty(String name, Object value)
        throws PropertyException
    {
        super.setProperty(name, value);
    }

    /**
     * Create an instance of the specified Java content interface.
     * 
     * @return
     *     a new instance
     * @throws JAXBException
     *     if an error occured
     */
    public ValleRo.IntegratorConfigurationType createIntegratorConfigurationType()
        throws JAXBException
    {
        return new ValleRo.impl.IntegratorConfigurationTypeImpl();
    }

    /**
     * Create an instance of the specified Java content interface.
     * 
     * @return
     *     a new instance
     * @throws JAXBException
     *     if an error occured
     */
    public ValleRo.IntegratorConfiguration createIntegratorConfiguration()
        throws JAXBException
    {
        return new ValleRo.impl.IntegratorConfigurationImpl();
    }

}
