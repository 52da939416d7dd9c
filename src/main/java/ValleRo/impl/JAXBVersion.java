/*
 * Holds a version string; IntegratorConfigurationTypeImpl's version field points to this class.
 */
package ValleRo.impl;

public class JAXBVersion
{

    public final static java.lang.String version = "1.0.5";
}
