package com.cymelia.amazonws.typica.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/** 
 * <p>Java class for DescribeImageAttributeResponseType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DescribeImageAttributeResponseType", propOrder = {
    "requestId",
    "imageId",
    "blockDeviceMapping",
    "ramdisk",
    "productCodes",
    "launchPermission",
    "kernel"
})
@XmlRootElement(name = "DescribeImageAttributeResponse")
public class DescribeImageAttributeResponse {

    // With field access, JAXB reads and writes these fields directly and takes each element name
    // from the field name. Renaming a field also means changing its entry in propOrder, or the
    // context fails to build.
    @XmlElement(required = true)
    protected String requestId;
    // Like requestId, this element is marked mandatory. The five that follow are optional and stay
    // null when the response omits them.
    @XmlElement(required = true)
    protected String imageId;
    protected BlockDeviceMappingType blockDeviceMapping;
    protected NullableAttributeValueType ramdisk;
    protected ProductCodeListType productCodes;
    protected LaunchPermissionListType launchPermission;
    protected NullableAttributeValueType kernel;

    /** 
     * Gets the value of the requestId property.
     * 
     * 
     */
    public String getRequestId() {
        return requestId;
    }

    /** 
     * Sets the value of the requestId property.
     * 
     * 
     */
    public void setRequestId(String value) {
        this.requestId = value;
    }

    /** 
     * Gets the value of the imageId property.
     * 
     * 
     */
    public String getImageId() {
        return imageId;
    }

    /** 
     * Sets the value of the imageId property.
     * 
     * 
     */
    public void setImageId(String value) {
        this.imageId = value;
    }

    /** 
     * Gets the value of the blockDeviceMapping property.
     * 
     * 
     */
    public BlockDeviceMappingType getBlockDeviceMapping() {
        // Returns the held object itself, not a copy, so changes made through it alter this
        // response.
        return blockDeviceMapping;
    }

    /** 
     * Sets the value of the blockDeviceMapping property.
     * 
     * 
     */
    public void setBlockDeviceMapping(BlockDeviceMappingType value) {
        // Keeps the given reference as is. A null value is accepted, and the element is then left
        // out when marshalled.
        this.blockDeviceMapping = value;
    }

    /** 
     * Gets the value of the ramdisk property.
     * 
     * 
     */
    public NullableAttributeValueType getRamdisk() {
        return ramdisk;
    }

    /** 
     * Sets the value of the ramdisk property.
     * 
     * 
     */
    public void setRamdisk(NullableAttributeValueType value) {
        this.ramdisk = value;
    }

    /** 
     * Gets the value of the productCodes property.
     * 
     * 
     */
    public ProductCodeListType getProductCodes() {
        return productCodes;
    }

    /** 
     * Sets the value of the productCodes property.
     * 
     * 
     */
    public void setProductCodes(ProductCodeListType value) {
        this.productCodes = value;
    }

    /** 
     * Gets the value of the launchPermission property.
     * 
     * 
     */
    public LaunchPermissionListType getLaunchPermission() {
        return launchPermission;
    }

    /** 
     * Sets the value of the launchPermission property.
     * 
     * 
     */
    public void setLaunchPermission(LaunchPermissionListType value) {
        this.launchPermission = value;
    }

    /** 
     * Gets the value of the kernel property.
     * 
     * 
     */
    public NullableAttributeValueType getKernel() {
        return kernel;
    }

    /** 
     * Sets the value of the kernel property.
     * 
     * 
     */
    public void setKernel(NullableAttributeValueType value) {
        this.kernel = value;
    }

}
