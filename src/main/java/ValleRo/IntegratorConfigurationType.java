package ValleRo;

/**
 * Java content class for IntegratorConfigurationType complex type.
 *  <p>
 *  The following schema fragment specifies the expected content contained within this java content object.
 *  <p>
 *  <pre>
 *  &lt;complexType name="IntegratorConfigurationType">
 *    &lt;complexContent>
 *      &lt;restriction base=''anyType''>
 *        &lt;sequence>
 *          &lt;element name="requestFolder" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *          &lt;element name="responseFolder" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *          &lt;element name="enableItemUpdates" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *        &lt;/sequence>
 *      &lt;/restriction>
 *    &lt;/complexContent>
 *  &lt;/complexType>
 *  </pre>
 * 
 */
public interface IntegratorConfigurationType {


    /**
     * Gets the value of the responseFolder property.
     *  <p>
     *  The getter method returns a <tt>java.lang.String</tt> value.
     *  The following schema fragment specifies the expected content contained within this property.
     *  <p>
     *  <pre>
     *  &lt;element name="responseFolder" type="{http://www.w3.org/2001/XMLSchema}string"/>
     *  </pre>
     * 
     * @return
     *     possible object is
     *     {@link String}
     */
    public String getResponseFolder();

    /**
     * Sets the value of the responseFolder property.
     * 
     * @see #getResponseFolder
     */
    public void setResponseFolder(String value);

    /**
     * Gets the value of the requestFolder property.
     *  <p>
     *  The getter method returns a <tt>java.lang.String</tt> value.
     *  The following schema fragment specifies the expected content contained within this property.
     *  <p>
     *  <pre>
     *  &lt;element name="requestFolder" type="{http://www.w3.org/2001/XMLSchema}string"/>
     *  </pre>
     * 
     * @return
     *     possible object is
     *     {@link String}
     */
    public String getRequestFolder();

    /**
     * Sets the value of the requestFolder property.
     * 
     * @see #getRequestFolder
     */
    public void setRequestFolder(String value);

    /**
     * Gets the value of the enableItemUpdates property.
     *  <p>
     *  The getter method returns a <tt>java.lang.String</tt> value.
     *  The following schema fragment specifies the expected content contained within this property.
     *  <p>
     *  <pre>
     *  &lt;element name="enableItemUpdates" type="{http://www.w3.org/2001/XMLSchema}string"/>
     *  </pre>
     * 
     * @return
     *     possible object is
     *     {@link String}
     */
    public String getEnableItemUpdates();

    /**
     * Sets the value of the enableItemUpdates property.
     * 
     * @see #getEnableItemUpdates
     */
    public void setEnableItemUpdates(String value);

}
