package com.cymelia.amazonws.typica.loadbalance.jaxb;

import javax.xml.bind.annotation.XmlRegistry;

/** 
 * This object contains factory methods for each Java content interface and Java element interface generated in the com.cymelia.amazonws.typica.loadbalance.jaxb package.
 * <p>An ObjectFactory allows you to programatically construct new instances of the Java representation for XML content. The Java representation of XML content can consist of schema derived interfaces and classes representing the binding of schema type definitions, element declarations and model groups.  Factory methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /** 
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.cymelia.amazonws.typica.loadbalance.jaxb
     * 
     */
    public ObjectFactory() {
    }

    /** 
     * Create an instance of LoadBalancerDescription
     * 
     */
    public LoadBalancerDescription createLoadBalancerDescription() {
        // JAXB finds this registry when a context is built from the package name, and learns the
        // bound classes from the return types of these methods. Removing a method can leave that
        // class unknown to such a context unless another bound class refers to it. Every method
        // returns a new, unshared instance, and the factory holds no state, so one factory can
        // serve any number of callers.
        return new LoadBalancerDescription();
    }

    /** 
     * Create an instance of Error
     * 
     */
    public Error createError() {
        // Error here resolves to this package's own class, not java.lang.Error, because types in
        // the same package take precedence over the implicit java.lang import. A single-type
        // import of java.lang.Error would reverse that, and this line would still compile.
        return new Error();
    }

    /** 
     * Create an instance of DescribeLoadBalancers
     * 
     */
    public DescribeLoadBalancers createDescribeLoadBalancers() {
        return new DescribeLoadBalancers();
    }

    /** 
     * Create an instance of DeregisterInstancesFromLoadBalancerResult
     * 
     */
    public DeregisterInstancesFromLoadBalancerResult createDeregisterInstancesFromLoadBalancerResult() {
        return new DeregisterInstancesFromLoadBalancerResult();
    }

    /** 
     * Create an instance of Instance
     * 
     */
    public Instance createInstance() {
        return new Instance();
    }

    /** 
     * Create an instance of CreateLoadBalancerResult
     * 
     */
    public CreateLoadBalancerResult createCreateLoadBalancerResult() {
        return new CreateLoadBalancerResult();
    }

    /** 
     * Create an instance of EnableAvailabilityZonesForLoadBalancer
     * 
     */
    public EnableAvailabilityZonesForLoadBalancer createEnableAvailabilityZonesForLoadBalancer() {
        return new EnableAvailabilityZonesForLoadBalancer();
    }

    /** 
     * Create an instance of DescribeLoadBalancersResponse
     * 
     */
    public DescribeLoadBalancersResponse createDescribeLoadBalancersResponse() {
        return new DescribeLoadBalancersResponse();
    }

    /** 
     * Create an instance of DeregisterInstancesFromLoadBalancer
     * 
     */
    public DeregisterInstancesFromLoadBalancer createDeregisterInstancesFromLoadBalancer() {
        return new DeregisterInstancesFromLoadBalancer();
    }

    /** 
     * Create an instance of DeleteLoadBalancerResponse
     * 
     */
    public DeleteLoadBalancerResponse createDeleteLoadBalancerResponse() {
        return new DeleteLoadBalancerResponse();
    }

    /** 
     * Create an instance of CreateLoadBalancerResponse
     * 
     */
    public CreateLoadBalancerResponse createCreateLoadBalancerResponse() {
        return new CreateLoadBalancerResponse();
    }

    /** 
     * Create an instance of RegisterInstancesWithLoadBalancerResponse
     * 
     */
    public RegisterInstancesWithLoadBalancerResponse createRegisterInstancesWithLoadBalancerResponse() {
        return new RegisterInstancesWithLoadBalancerResponse();
    }

    /** 
     * Create an instance of ResponseMetadata
     * 
     */
    public ResponseMetadata createResponseMetadata() {
        // ResponseMetadata, ErrorResponse and Error also exist under the same names in the monitor
        // and sdb packages. They are distinct types, so an import from one of those packages
        // changes which class a simple name means.
        return new ResponseMetadata();
    }

    /** 
     * Create an instance of LoadBalancerNames
     * 
     */
    public LoadBalancerNames createLoadBalancerNames() {
        // LoadBalancerNames, Listeners, Instances and InstanceStates are classes of their own with
        // their own factory methods, separate from the singular Listener, Instance and
        // InstanceState.
        return new LoadBalancerNames();
    }

    /** 
     * Create an instance of DisableAvailabilityZonesForLoadBalancerResponse
     * 
     */
    public DisableAvailabilityZonesForLoadBalancerResponse createDisableAvailabilityZonesForLoadBalancerResponse() {
        return new DisableAvailabilityZonesForLoadBalancerResponse();
    }

    /** 
     * Create an instance of DescribeInstanceHealthResult
     * 
     */
    public DescribeInstanceHealthResult createDescribeInstanceHealthResult() {
        return new DescribeInstanceHealthResult();
    }

    /** 
     * Create an instance of RegisterInstancesWithLoadBalancer
     * 
     */
    public RegisterInstancesWithLoadBalancer createRegisterInstancesWithLoadBalancer() {
        return new RegisterInstancesWithLoadBalancer();
    }

    /** 
     * Create an instance of AvailabilityZones
     * 
     */
    public AvailabilityZones createAvailabilityZones() {
        return new AvailabilityZones();
    }

    /** 
     * Create an instance of RegisterInstancesWithLoadBalancerResult
     * 
     */
    public RegisterInstancesWithLoadBalancerResult createRegisterInstancesWithLoadBalancerResult() {
        return new RegisterInstancesWithLoadBalancerResult();
    }

    /** 
     * Create an instance of LoadBalancerDescriptions
     * 
     */
    public LoadBalancerDescriptions createLoadBalancerDescriptions() {
        return new LoadBalancerDescriptions();
    }

    /** 
     * Create an instance of InstanceState
     * 
     */
    public InstanceState createInstanceState() {
        return new InstanceState();
    }

    /** 
     * Create an instance of EnableAvailabilityZonesForLoadBalancerResponse
     * 
     */
    public EnableAvailabilityZonesForLoadBalancerResponse createEnableAvailabilityZonesForLoadBalancerResponse() {
        return new EnableAvailabilityZonesForLoadBalancerResponse();
    }

    /** 
     * Create an instance of CreateLoadBalancer
     * 
     */
    public CreateLoadBalancer createCreateLoadBalancer() {
        return new CreateLoadBalancer();
    }

    /** 
     * Create an instance of ErrorResponse
     * 
     */
    public ErrorResponse createErrorResponse() {
        return new ErrorResponse();
    }

    /** 
     * Create an instance of Listener
     * 
     */
    public Listener createListener() {
        return new Listener();
    }

    /** 
     * Create an instance of Listeners
     * 
     */
    public Listeners createListeners() {
        return new Listeners();
    }

    /** 
     * Create an instance of DescribeInstanceHealthResponse
     * 
     */
    public DescribeInstanceHealthResponse createDescribeInstanceHealthResponse() {
        return new DescribeInstanceHealthResponse();
    }

    /** 
     * Create an instance of EnableAvailabilityZonesForLoadBalancerResult
     * 
     */
    public EnableAvailabilityZonesForLoadBalancerResult createEnableAvailabilityZonesForLoadBalancerResult() {
        return new EnableAvailabilityZonesForLoadBalancerResult();
    }

    /** 
     * Create an instance of ConfigureHealthCheckResult
     * 
     */
    public ConfigureHealthCheckResult createConfigureHealthCheckResult() {
        return new ConfigureHealthCheckResult();
    }

    /** 
     * Create an instance of InstanceStates
     * 
     */
    public InstanceStates createInstanceStates() {
        return new InstanceStates();
    }

    /** 
     * Create an instance of DisableAvailabilityZonesForLoadBalancerResult
     * 
     */
    public DisableAvailabilityZonesForLoadBalancerResult createDisableAvailabilityZonesForLoadBalancerResult() {
        return new DisableAvailabilityZonesForLoadBalancerResult();
    }

    /** 
     * Create an instance of DeleteLoadBalancer
     * 
     */
    public DeleteLoadBalancer createDeleteLoadBalancer() {
        return new DeleteLoadBalancer();
    }

    /** 
     * Create an instance of ConfigureHealthCheckResponse
     * 
     */
    public ConfigureHealthCheckResponse createConfigureHealthCheckResponse() {
        return new ConfigureHealthCheckResponse();
    }

    /** 
     * Create an instance of Instances
     * 
     */
    public Instances createInstances() {
        return new Instances();
    }

    /** 
     * Create an instance of DisableAvailabilityZonesForLoadBalancer
     * 
     */
    public DisableAvailabilityZonesForLoadBalancer createDisableAvailabilityZonesForLoadBalancer() {
        return new DisableAvailabilityZonesForLoadBalancer();
    }

    /** 
     * Create an instance of DescribeLoadBalancersResult
     * 
     */
    public DescribeLoadBalancersResult createDescribeLoadBalancersResult() {
        return new DescribeLoadBalancersResult();
    }

    /** 
     * Create an instance of DescribeInstanceHealth
     * 
     */
    public DescribeInstanceHealth createDescribeInstanceHealth() {
        return new DescribeInstanceHealth();
    }

    /** 
     * Create an instance of Error.Detail
     * 
     */
    public Error.Detail createErrorDetail() {
        // Detail is built without an enclosing Error, so it must remain a static nested class. The
        // method name flattens the nesting into createErrorDetail.
        return new Error.Detail();
    }

    /** 
     * Create an instance of DeregisterInstancesFromLoadBalancerResponse
     * 
     */
    public DeregisterInstancesFromLoadBalancerResponse createDeregisterInstancesFromLoadBalancerResponse() {
        return new DeregisterInstancesFromLoadBalancerResponse();
    }

    /** 
     * Create an instance of DeleteLoadBalancerResult
     * 
     */
    public DeleteLoadBalancerResult createDeleteLoadBalancerResult() {
        return new DeleteLoadBalancerResult();
    }

    /** 
     * Create an instance of ConfigureHealthCheck
     * 
     */
    public ConfigureHealthCheck createConfigureHealthCheck() {
        return new ConfigureHealthCheck();
    }

    /** 
     * Create an instance of HealthCheck
     * 
     */
    public HealthCheck createHealthCheck() {
        return new HealthCheck();
    }

}
