package ValleRo;

import javax.xml.bind.Element;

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
public interface IntegratorConfiguration
    extends Element, ValleRo.IntegratorConfigurationType
{


}
