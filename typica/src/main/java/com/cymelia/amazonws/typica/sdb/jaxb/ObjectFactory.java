package com.cymelia.amazonws.typica.sdb.jaxb;

import javax.xml.bind.annotation.XmlRegistry;

/** 
 * This object contains factory methods for each Java content interface and Java element interface generated in the com.cymelia.amazonws.typica.sdb.jaxb package.
 * <p>An ObjectFactory allows you to programatically construct new instances of the Java representation for XML content. The Java representation of XML content can consist of schema derived interfaces and classes representing the binding of schema type definitions, element declarations and model groups.  Factory methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /** 
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.cymelia.amazonws.typica.sdb.jaxb
     * 
     */
    public ObjectFactory() {
    }

    /** 
     * Create an instance of QueryWithAttributes
     * 
     */
    public QueryWithAttributes createQueryWithAttributes() {
        // JAXB learns the classes of a context built from this package through these return types,
        // and removing a method can drop its class from that context. The factory has no state,
        // and every call returns a fresh object.
        return new QueryWithAttributes();
    }

    /** 
     * Create an instance of CreateDomain
     * 
     */
    public CreateDomain createCreateDomain() {
        return new CreateDomain();
    }

    /** 
     * Create an instance of Attribute.Name
     * 
     */
    public Attribute.Name createAttributeName() {
        // Name and Value are created without an enclosing Attribute, so both must remain static
        // nested classes of it.
        return new Attribute.Name();
    }

    /** 
     * Create an instance of SelectResult
     * 
     */
    public SelectResult createSelectResult() {
        return new SelectResult();
    }

    /** 
     * Create an instance of Attribute
     * 
     */
    public Attribute createAttribute() {
        return new Attribute();
    }

    /** 
     * Create an instance of CreateDomainResponse
     * 
     */
    public CreateDomainResponse createCreateDomainResponse() {
        return new CreateDomainResponse();
    }

    /** 
     * Create an instance of SelectResponse
     * 
     */
    public SelectResponse createSelectResponse() {
        return new SelectResponse();
    }

    /** 
     * Create an instance of DeleteDomain
     * 
     */
    public DeleteDomain createDeleteDomain() {
        return new DeleteDomain();
    }

    /** 
     * Create an instance of GetAttributesResponse
     * 
     */
    public GetAttributesResponse createGetAttributesResponse() {
        return new GetAttributesResponse();
    }

    /** 
     * Create an instance of QueryResult.ItemName
     * 
     */
    public QueryResult.ItemName createQueryResultItemName() {
        // The method name joins the outer and inner class names, so QueryResult.ItemName becomes
        // createQueryResultItemName. The inner class must be static, since no QueryResult is
        // supplied.
        return new QueryResult.ItemName();
    }

    /** 
     * Create an instance of ReplaceableAttribute
     * 
     */
    public ReplaceableAttribute createReplaceableAttribute() {
        return new ReplaceableAttribute();
    }

    /** 
     * Create an instance of DeleteAttributes
     * 
     */
    public DeleteAttributes createDeleteAttributes() {
        return new DeleteAttributes();
    }

    /** 
     * Create an instance of Attribute.Value
     * 
     */
    public Attribute.Value createAttributeValue() {
        return new Attribute.Value();
    }

    /** 
     * Create an instance of GetAttributesResult
     * 
     */
    public GetAttributesResult createGetAttributesResult() {
        return new GetAttributesResult();
    }

    /** 
     * Create an instance of ReplaceableItem
     * 
     */
    public ReplaceableItem createReplaceableItem() {
        return new ReplaceableItem();
    }

    /** 
     * Create an instance of Select
     * 
     */
    public Select createSelect() {
        return new Select();
    }

    /** 
     * Create an instance of Item.Name
     * 
     */
    public Item.Name createItemName() {
        // Item.Name flattens to createItemName. A top-level class named ItemName would need the
        // same method name, so the two could not both be registered here without renaming one.
        return new Item.Name();
    }

    /** 
     * Create an instance of PutAttributesResponse
     * 
     */
    public PutAttributesResponse createPutAttributesResponse() {
        return new PutAttributesResponse();
    }

    /** 
     * Create an instance of ResponseMetadata
     * 
     */
    public ResponseMetadata createResponseMetadata() {
        // This is the sdb package's own ResponseMetadata, distinct from the same-named classes in
        // the load balance and monitor packages.
        return new ResponseMetadata();
    }

    /** 
     * Create an instance of ListDomainsResult
     * 
     */
    public ListDomainsResult createListDomainsResult() {
        return new ListDomainsResult();
    }

    /** 
     * Create an instance of BatchPutAttributesResponse
     * 
     */
    public BatchPutAttributesResponse createBatchPutAttributesResponse() {
        return new BatchPutAttributesResponse();
    }

    /** 
     * Create an instance of Query
     * 
     */
    public Query createQuery() {
        return new Query();
    }

    /** 
     * Create an instance of DeleteDomainResponse
     * 
     */
    public DeleteDomainResponse createDeleteDomainResponse() {
        return new DeleteDomainResponse();
    }

    /** 
     * Create an instance of QueryResponse
     * 
     */
    public QueryResponse createQueryResponse() {
        return new QueryResponse();
    }

    /** 
     * Create an instance of DeleteAttributesResponse
     * 
     */
    public DeleteAttributesResponse createDeleteAttributesResponse() {
        return new DeleteAttributesResponse();
    }

    /** 
     * Create an instance of QueryResult
     * 
     */
    public QueryResult createQueryResult() {
        return new QueryResult();
    }

    /** 
     * Create an instance of QueryWithAttributesResponse
     * 
     */
    public QueryWithAttributesResponse createQueryWithAttributesResponse() {
        return new QueryWithAttributesResponse();
    }

    /** 
     * Create an instance of DomainMetadataResult
     * 
     */
    public DomainMetadataResult createDomainMetadataResult() {
        return new DomainMetadataResult();
    }

    /** 
     * Create an instance of Item
     * 
     */
    public Item createItem() {
        return new Item();
    }

    /** 
     * Create an instance of BatchPutAttributes
     * 
     */
    public BatchPutAttributes createBatchPutAttributes() {
        return new BatchPutAttributes();
    }

    /** 
     * Create an instance of ListDomainsResponse
     * 
     */
    public ListDomainsResponse createListDomainsResponse() {
        return new ListDomainsResponse();
    }

    /** 
     * Create an instance of PutAttributes
     * 
     */
    public PutAttributes createPutAttributes() {
        return new PutAttributes();
    }

    /** 
     * Create an instance of GetAttributes
     * 
     */
    public GetAttributes createGetAttributes() {
        return new GetAttributes();
    }

    /** 
     * Create an instance of ListDomains
     * 
     */
    public ListDomains createListDomains() {
        return new ListDomains();
    }

    /** 
     * Create an instance of QueryWithAttributesResult
     * 
     */
    public QueryWithAttributesResult createQueryWithAttributesResult() {
        return new QueryWithAttributesResult();
    }

    /** 
     * Create an instance of DomainMetadataResponse
     * 
     */
    public DomainMetadataResponse createDomainMetadataResponse() {
        return new DomainMetadataResponse();
    }

    /** 
     * Create an instance of DomainMetadata
     * 
     */
    public DomainMetadata createDomainMetadata() {
        return new DomainMetadata();
    }

}
