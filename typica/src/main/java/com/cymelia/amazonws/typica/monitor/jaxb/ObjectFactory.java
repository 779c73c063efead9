package com.cymelia.amazonws.typica.monitor.jaxb;

import javax.xml.bind.annotation.XmlRegistry;

/** 
 * This object contains factory methods for each Java content interface and Java element interface generated in the com.cymelia.amazonws.typica.monitor.jaxb package.
 * <p>An ObjectFactory allows you to programatically construct new instances of the Java representation for XML content. The Java representation of XML content can consist of schema derived interfaces and classes representing the binding of schema type definitions, element declarations and model groups.  Factory methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /** 
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.cymelia.amazonws.typica.monitor.jaxb
     * 
     */
    public ObjectFactory() {
    }

    /** 
     * Create an instance of Metric
     * 
     */
    public Metric createMetric() {
        // JAXB learns which classes belong to a context built from this package through these
        // return types, so a class whose method is removed may drop out of that context. The
        // factory holds no state, and each call returns a new instance.
        return new Metric();
    }

    /** 
     * Create an instance of Dimension
     * 
     */
    public Dimension createDimension() {
        return new Dimension();
    }

    /** 
     * Create an instance of GetMetricStatistics
     * 
     */
    public GetMetricStatistics createGetMetricStatistics() {
        return new GetMetricStatistics();
    }

    /** 
     * Create an instance of Statistics
     * 
     */
    public Statistics createStatistics() {
        return new Statistics();
    }

    /** 
     * Create an instance of ErrorResponse
     * 
     */
    public ErrorResponse createErrorResponse() {
        return new ErrorResponse();
    }

    /** 
     * Create an instance of GetMetricStatisticsResponse
     * 
     */
    public GetMetricStatisticsResponse createGetMetricStatisticsResponse() {
        return new GetMetricStatisticsResponse();
    }

    /** 
     * Create an instance of Error
     * 
     */
    public Error createError() {
        // Error resolves to this package's class rather than java.lang.Error, because same-package
        // types take precedence over the implicit java.lang import.
        return new Error();
    }

    /** 
     * Create an instance of Datapoint
     * 
     */
    public Datapoint createDatapoint() {
        return new Datapoint();
    }

    /** 
     * Create an instance of Error.Detail
     * 
     */
    public Error.Detail createErrorDetail() {
        // Detail is created with no enclosing Error instance, so it must stay a static nested
        // class.
        return new Error.Detail();
    }

    /** 
     * Create an instance of ListMetricsResult
     * 
     */
    public ListMetricsResult createListMetricsResult() {
        return new ListMetricsResult();
    }

    /** 
     * Create an instance of Datapoints
     * 
     */
    public Datapoints createDatapoints() {
        return new Datapoints();
    }

    /** 
     * Create an instance of Metrics
     * 
     */
    public Metrics createMetrics() {
        return new Metrics();
    }

    /** 
     * Create an instance of ListMetrics
     * 
     */
    public ListMetrics createListMetrics() {
        return new ListMetrics();
    }

    /** 
     * Create an instance of Dimensions
     * 
     */
    public Dimensions createDimensions() {
        return new Dimensions();
    }

    /** 
     * Create an instance of ResponseMetadata
     * 
     */
    public ResponseMetadata createResponseMetadata() {
        return new ResponseMetadata();
    }

    /** 
     * Create an instance of GetMetricStatisticsResult
     * 
     */
    public GetMetricStatisticsResult createGetMetricStatisticsResult() {
        return new GetMetricStatisticsResult();
    }

    /** 
     * Create an instance of ListMetricsResponse
     * 
     */
    public ListMetricsResponse createListMetricsResponse() {
        return new ListMetricsResponse();
    }

}
