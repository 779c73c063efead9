package com.cymelia.amazonws.typica.jaxb;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the com.cymelia.amazonws.typica.jaxb package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _UserDataTypeData_QNAME = new QName("http://ec2.amazonaws.com/doc/2009-04-04/", "data");
    /**
     * UnmonitorInstances and MonitorInstances carry the same value type, MonitorInstancesType. The
     * element name in these constants is the only thing that tells the two requests apart once
     * marshalled, so swapping them sends the opposite operation with identical content.
     */
    private final static QName _UnmonitorInstances_QNAME = new QName("http://ec2.amazonaws.com/doc/2009-04-04/", "UnmonitorInstances");
    /**
     * MonitorInstancesResponse and UnmonitorInstancesResponse also share one value type,
     * MonitorInstancesResponseType. After unmarshalling, the QName on the JAXBElement is what
     * shows which reply arrived.
     */
    private final static QName _MonitorInstancesResponse_QNAME = new QName("http://ec2.amazonaws.com/doc/2009-04-04/", "MonitorInstancesResponse");
    private final static QName _UnmonitorInstancesResponse_QNAME = new QName("http://ec2.amazonaws.com/doc/2009-04-04/", "UnmonitorInstancesResponse");
    private final static QName _MonitorInstances_QNAME = new QName("http://ec2.amazonaws.com/doc/2009-04-04/", "MonitorInstances");
    /**
     * MessageId and MessageBody belong to the queue namespace, not the EC2 namespace used above.
     * Both wrap a plain String, which has no element name of its own, so these constants supply
     * it.
     */
    private final static QName _MessageId_QNAME = new QName("http://queue.amazonaws.com/doc/2007-05-01/", "MessageId");
    private final static QName _MessageBody_QNAME = new QName("http://queue.amazonaws.com/doc/2007-05-01/", "MessageBody");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.cymelia.amazonws.typica.jaxb
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link DescribeKeyPairs }
     * 
     */
    public DescribeKeyPairs createDescribeKeyPairs() {
        // Every create method in this class returns a new object on each call and keeps no
        // reference to it, so two calls never share state. The factory holds nothing but static
        // constants, so any instance of it behaves like any other.
        return new DescribeKeyPairs();
    }

    /**
     * Create an instance of {@link DescribeImageAttribute }
     * 
     */
    public DescribeImageAttribute createDescribeImageAttribute() {
        return new DescribeImageAttribute();
    }

    /**
     * Create an instance of {@link BundleInstanceTasksSetType }
     * 
     */
    public BundleInstanceTasksSetType createBundleInstanceTasksSetType() {
        return new BundleInstanceTasksSetType();
    }

    /**
     * Create an instance of {@link Response.Errors.Error }
     * 
     */
    public Response.Errors.Error createResponseErrorsError() {
        // The new expression needs no enclosing Response or Errors object, so the nested Error is
        // a static class. The method name joins the path Response, Errors, Error into one word.
        return new Response.Errors.Error();
    }

    /**
     * Create an instance of {@link DeregisterImageResponse }
     * 
     */
    public DeregisterImageResponse createDeregisterImageResponse() {
        return new DeregisterImageResponse();
    }

    /**
     * Create an instance of {@link ProductCodeListType }
     * 
     */
    public ProductCodeListType createProductCodeListType() {
        // ProductCodeListType and ProductCodesSetType are different classes. Note the singular
        // "Code" here against the plural "Codes" there.
        return new ProductCodeListType();
    }

    /**
     * Create an instance of {@link TerminateInstancesResponse }
     * 
     */
    public TerminateInstancesResponse createTerminateInstancesResponse() {
        return new TerminateInstancesResponse();
    }

    /**
     * Create an instance of {@link DeleteQueue }
     * 
     */
    public DeleteQueue createDeleteQueue() {
        return new DeleteQueue();
    }

    /**
     * Create an instance of {@link DescribeReservedInstancesOfferingsSetType }
     * 
     */
    public DescribeReservedInstancesOfferingsSetType createDescribeReservedInstancesOfferingsSetType() {
        return new DescribeReservedInstancesOfferingsSetType();
    }

    /**
     * Create an instance of {@link IpRangeSetType }
     * 
     */
    public IpRangeSetType createIpRangeSetType() {
        return new IpRangeSetType();
    }

    /**
     * Create an instance of {@link DescribeBundleTasks }
     * 
     */
    public DescribeBundleTasks createDescribeBundleTasks() {
        return new DescribeBundleTasks();
    }

    /**
     * Create an instance of {@link TerminateInstancesResponseItemType }
     * 
     */
    public TerminateInstancesResponseItemType createTerminateInstancesResponseItemType() {
        return new TerminateInstancesResponseItemType();
    }

    /**
     * Create an instance of {@link SendMessageResponse }
     * 
     */
    public SendMessageResponse createSendMessageResponse() {
        return new SendMessageResponse();
    }

    /**
     * Create an instance of {@link GetQueueAttributesResponse }
     * 
     */
    public GetQueueAttributesResponse createGetQueueAttributesResponse() {
        return new GetQueueAttributesResponse();
    }

    /**
     * Create an instance of {@link DescribeReservedInstancesResponseSetItemType }
     * 
     */
    public DescribeReservedInstancesResponseSetItemType createDescribeReservedInstancesResponseSetItemType() {
        return new DescribeReservedInstancesResponseSetItemType();
    }

    /**
     * Create an instance of {@link RegionItemType }
     * 
     */
    public RegionItemType createRegionItemType() {
        return new RegionItemType();
    }

    /**
     * Create an instance of {@link GetActiveSubscriptionsByPidResponse }
     * 
     */
    public GetActiveSubscriptionsByPidResponse createGetActiveSubscriptionsByPidResponse() {
        return new GetActiveSubscriptionsByPidResponse();
    }

    /**
     * Create an instance of {@link NullableAttributeValueType }
     * 
     */
    public NullableAttributeValueType createNullableAttributeValueType() {
        // The "Nullable" prefix makes this a class of its own, separate from AttributeValueType.
        return new NullableAttributeValueType();
    }

    /**
     * Create an instance of {@link EmptyElementType }
     * 
     */
    public EmptyElementType createEmptyElementType() {
        return new EmptyElementType();
    }

    /**
     * Create an instance of {@link ErrorResponse }
     * 
     */
    public ErrorResponse createErrorResponse() {
        // ErrorResponse is a class of its own, distinct from Error and from Response.Errors.
        return new ErrorResponse();
    }

    /**
     * Create an instance of {@link ModifyImageAttributeResponse }
     * 
     */
    public ModifyImageAttributeResponse createModifyImageAttributeResponse() {
        return new ModifyImageAttributeResponse();
    }

    /**
     * Create an instance of {@link RemoveGrant }
     * 
     */
    public RemoveGrant createRemoveGrant() {
        return new RemoveGrant();
    }

    /**
     * Create an instance of {@link BundleInstance }
     * 
     */
    public BundleInstance createBundleInstance() {
        return new BundleInstance();
    }

    /**
     * Create an instance of {@link DeleteKeyPair }
     * 
     */
    public DeleteKeyPair createDeleteKeyPair() {
        return new DeleteKeyPair();
    }

    /**
     * Create an instance of {@link GroupSetType }
     * 
     */
    public GroupSetType createGroupSetType() {
        return new GroupSetType();
    }

    /**
     * Create an instance of {@link DescribeSnapshotsResponse }
     * 
     */
    public DescribeSnapshotsResponse createDescribeSnapshotsResponse() {
        return new DescribeSnapshotsResponse();
    }

    /**
     * Create an instance of {@link SetQueueAttributesResponse }
     * 
     */
    public SetQueueAttributesResponse createSetQueueAttributesResponse() {
        return new SetQueueAttributesResponse();
    }

    /**
     * Create an instance of {@link DescribeImageAttributeResponse }
     * 
     */
    public DescribeImageAttributeResponse createDescribeImageAttributeResponse() {
        return new DescribeImageAttributeResponse();
    }

    /**
     * Create an instance of {@link RebootInstancesResponse }
     * 
     */
    public RebootInstancesResponse createRebootInstancesResponse() {
        return new RebootInstancesResponse();
    }

    /**
     * Create an instance of {@link DescribeAvailabilityZonesSetItemType }
     * 
     */
    public DescribeAvailabilityZonesSetItemType createDescribeAvailabilityZonesSetItemType() {
        return new DescribeAvailabilityZonesSetItemType();
    }

    /**
     * Create an instance of {@link AttributedValue }
     * 
     */
    public AttributedValue createAttributedValue() {
        // AttributedValue, AttributeValueType and NullableAttributeValueType are three separate
        // classes with overlapping names. Pick by the exact name the surrounding type expects.
        return new AttributedValue();
    }

    /**
     * Create an instance of {@link DetachVolume }
     * 
     */
    public DetachVolume createDetachVolume() {
        return new DetachVolume();
    }

    /**
     * Create an instance of {@link AttachVolumeResponse }
     * 
     */
    public AttachVolumeResponse createAttachVolumeResponse() {
        return new AttachVolumeResponse();
    }

    /**
     * Create an instance of {@link RefreshUserTokenResult }
     * 
     */
    public RefreshUserTokenResult createRefreshUserTokenResult() {
        // Separate class from RefreshUserTokenResponse.
        return new RefreshUserTokenResult();
    }

    /**
     * Create an instance of {@link AuthorizeSecurityGroupIngressResponse }
     * 
     */
    public AuthorizeSecurityGroupIngressResponse createAuthorizeSecurityGroupIngressResponse() {
        return new AuthorizeSecurityGroupIngressResponse();
    }

    /**
     * Create an instance of {@link TerminateInstancesInfoType }
     * 
     */
    public TerminateInstancesInfoType createTerminateInstancesInfoType() {
        return new TerminateInstancesInfoType();
    }

    /**
     * Create an instance of {@link DeleteKeyPairResponse }
     * 
     */
    public DeleteKeyPairResponse createDeleteKeyPairResponse() {
        return new DeleteKeyPairResponse();
    }

    /**
     * Create an instance of {@link AttachmentSetResponseType }
     * 
     */
    public AttachmentSetResponseType createAttachmentSetResponseType() {
        return new AttachmentSetResponseType();
    }

    /**
     * Create an instance of {@link ResponseMetadata }
     * 
     */
    public ResponseMetadata createResponseMetadata() {
        return new ResponseMetadata();
    }

    /**
     * Create an instance of {@link DescribeReservedInstancesOfferingsResponseSetType }
     * 
     */
    public DescribeReservedInstancesOfferingsResponseSetType createDescribeReservedInstancesOfferingsResponseSetType() {
        return new DescribeReservedInstancesOfferingsResponseSetType();
    }

    /**
     * Create an instance of {@link DescribeSecurityGroupsSetType }
     * 
     */
    public DescribeSecurityGroupsSetType createDescribeSecurityGroupsSetType() {
        return new DescribeSecurityGroupsSetType();
    }

    /**
     * Create an instance of {@link ChangeMessageVisibility }
     * 
     */
    public ChangeMessageVisibility createChangeMessageVisibility() {
        return new ChangeMessageVisibility();
    }

    /**
     * Create an instance of {@link VerifyProductSubscriptionByTokensResponse }
     * 
     */
    public VerifyProductSubscriptionByTokensResponse createVerifyProductSubscriptionByTokensResponse() {
        return new VerifyProductSubscriptionByTokensResponse();
    }

    /**
     * Create an instance of {@link MonitorInstancesResponseSetItemType }
     * 
     */
    public MonitorInstancesResponseSetItemType createMonitorInstancesResponseSetItemType() {
        return new MonitorInstancesResponseSetItemType();
    }

    /**
     * Create an instance of {@link DescribeImagesInfoType }
     * 
     */
    public DescribeImagesInfoType createDescribeImagesInfoType() {
        return new DescribeImagesInfoType();
    }

    /**
     * Create an instance of {@link DescribeSnapshots }
     * 
     */
    public DescribeSnapshots createDescribeSnapshots() {
        return new DescribeSnapshots();
    }

    /**
     * Create an instance of {@link DescribeSnapshotsSetItemType }
     * 
     */
    public DescribeSnapshotsSetItemType createDescribeSnapshotsSetItemType() {
        // The request-side item, distinct from DescribeSnapshotsSetItemResponseType, whose name
        // adds "Response" after "SetItem" rather than before it.
        return new DescribeSnapshotsSetItemType();
    }

    /**
     * Create an instance of {@link MonitorInstancesSetItemType }
     * 
     */
    public MonitorInstancesSetItemType createMonitorInstancesSetItemType() {
        return new MonitorInstancesSetItemType();
    }

    /**
     * Create an instance of {@link SecurityGroupSetType }
     * 
     */
    public SecurityGroupSetType createSecurityGroupSetType() {
        return new SecurityGroupSetType();
    }

    /**
     * Create an instance of {@link GetActiveSubscriptionsByPid }
     * 
     */
    public GetActiveSubscriptionsByPid createGetActiveSubscriptionsByPid() {
        return new GetActiveSubscriptionsByPid();
    }

    /**
     * Create an instance of {@link DescribeVolumesSetType }
     * 
     */
    public DescribeVolumesSetType createDescribeVolumesSetType() {
        return new DescribeVolumesSetType();
    }

    /**
     * Create an instance of {@link DescribeAvailabilityZonesResponse }
     * 
     */
    public DescribeAvailabilityZonesResponse createDescribeAvailabilityZonesResponse() {
        return new DescribeAvailabilityZonesResponse();
    }

    /**
     * Create an instance of {@link AmazonCustomerByEmail }
     * 
     */
    public AmazonCustomerByEmail createAmazonCustomerByEmail() {
        return new AmazonCustomerByEmail();
    }

    /**
     * Create an instance of {@link PeekMessageResponse }
     * 
     */
    public PeekMessageResponse createPeekMessageResponse() {
        return new PeekMessageResponse();
    }

    /**
     * Create an instance of {@link ReceiveMessage }
     * 
     */
    public ReceiveMessage createReceiveMessage() {
        return new ReceiveMessage();
    }

    /**
     * Create an instance of {@link RunInstances }
     * 
     */
    public RunInstances createRunInstances() {
        return new RunInstances();
    }

    /**
     * Create an instance of {@link SendMessage }
     * 
     */
    public SendMessage createSendMessage() {
        return new SendMessage();
    }

    /**
     * Create an instance of {@link DescribeAvailabilityZones }
     * 
     */
    public DescribeAvailabilityZones createDescribeAvailabilityZones() {
        return new DescribeAvailabilityZones();
    }

    /**
     * Create an instance of {@link IpPermissionSetType }
     * 
     */
    public IpPermissionSetType createIpPermissionSetType() {
        return new IpPermissionSetType();
    }

    /**
     * Create an instance of {@link ConfirmProductInstance }
     * 
     */
    public ConfirmProductInstance createConfirmProductInstance() {
        return new ConfirmProductInstance();
    }

    /**
     * Create an instance of {@link VerifyProductSubscriptionByPid }
     * 
     */
    public VerifyProductSubscriptionByPid createVerifyProductSubscriptionByPid() {
        return new VerifyProductSubscriptionByPid();
    }

    /**
     * Create an instance of {@link CreateSecurityGroupResponse }
     * 
     */
    public CreateSecurityGroupResponse createCreateSecurityGroupResponse() {
        return new CreateSecurityGroupResponse();
    }

    /**
     * Create an instance of {@link DescribeVolumesSetResponseType }
     * 
     */
    public DescribeVolumesSetResponseType createDescribeVolumesSetResponseType() {
        return new DescribeVolumesSetResponseType();
    }

    /**
     * Create an instance of {@link DescribeSnapshotsSetResponseType }
     * 
     */
    public DescribeSnapshotsSetResponseType createDescribeSnapshotsSetResponseType() {
        return new DescribeSnapshotsSetResponseType();
    }

    /**
     * Create an instance of {@link ActivateHostedProductResponse }
     * 
     */
    public ActivateHostedProductResponse createActivateHostedProductResponse() {
        // Distinct from ActivateHostedProductResult; the two cannot be swapped.
        return new ActivateHostedProductResponse();
    }

    /**
     * Create an instance of {@link RegisterImageResponse }
     * 
     */
    public RegisterImageResponse createRegisterImageResponse() {
        return new RegisterImageResponse();
    }

    /**
     * Create an instance of {@link CreateKeyPair }
     * 
     */
    public CreateKeyPair createCreateKeyPair() {
        return new CreateKeyPair();
    }

    /**
     * Create an instance of {@link DisassociateAddressResponse }
     * 
     */
    public DisassociateAddressResponse createDisassociateAddressResponse() {
        return new DisassociateAddressResponse();
    }

    /**
     * Create an instance of {@link DescribeBundleTasksInfoType }
     * 
     */
    public DescribeBundleTasksInfoType createDescribeBundleTasksInfoType() {
        return new DescribeBundleTasksInfoType();
    }

    /**
     * Create an instance of {@link ModifyImageAttribute }
     * 
     */
    public ModifyImageAttribute createModifyImageAttribute() {
        return new ModifyImageAttribute();
    }

    /**
     * Create an instance of {@link DeleteVolume }
     * 
     */
    public DeleteVolume createDeleteVolume() {
        return new DeleteVolume();
    }

    /**
     * Create an instance of {@link AssociateAddressResponse }
     * 
     */
    public AssociateAddressResponse createAssociateAddressResponse() {
        return new AssociateAddressResponse();
    }

    /**
     * Create an instance of {@link RunInstancesResponse }
     * 
     */
    public RunInstancesResponse createRunInstancesResponse() {
        return new RunInstancesResponse();
    }

    /**
     * Create an instance of {@link DescribeReservedInstancesOfferingsResponseSetItemType }
     * 
     */
    public DescribeReservedInstancesOfferingsResponseSetItemType createDescribeReservedInstancesOfferingsResponseSetItemType() {
        return new DescribeReservedInstancesOfferingsResponseSetItemType();
    }

    /**
     * Create an instance of {@link CreateSnapshotResponse }
     * 
     */
    public CreateSnapshotResponse createCreateSnapshotResponse() {
        return new CreateSnapshotResponse();
    }

    /**
     * Create an instance of {@link InstanceMonitoringStateType }
     * 
     */
    public InstanceMonitoringStateType createInstanceMonitoringStateType() {
        // InstanceMonitoringStateType, InstanceStateType and MonitoringInstanceType are three
        // separate classes with overlapping words.
        return new InstanceMonitoringStateType();
    }

    /**
     * Create an instance of {@link DescribeSecurityGroupsResponse }
     * 
     */
    public DescribeSecurityGroupsResponse createDescribeSecurityGroupsResponse() {
        return new DescribeSecurityGroupsResponse();
    }

    /**
     * Create an instance of {@link DescribeKeyPairsInfoType }
     * 
     */
    public DescribeKeyPairsInfoType createDescribeKeyPairsInfoType() {
        return new DescribeKeyPairsInfoType();
    }

    /**
     * Create an instance of {@link RevokeSecurityGroupIngress }
     * 
     */
    public RevokeSecurityGroupIngress createRevokeSecurityGroupIngress() {
        return new RevokeSecurityGroupIngress();
    }

    /**
     * Create an instance of {@link DescribeInstancesResponse }
     * 
     */
    public DescribeInstancesResponse createDescribeInstancesResponse() {
        return new DescribeInstancesResponse();
    }

    /**
     * Create an instance of {@link DescribeReservedInstances }
     * 
     */
    public DescribeReservedInstances createDescribeReservedInstances() {
        return new DescribeReservedInstances();
    }

    /**
     * Create an instance of {@link DescribeRegions }
     * 
     */
    public DescribeRegions createDescribeRegions() {
        return new DescribeRegions();
    }

    /**
     * Create an instance of {@link ActivateDesktopProductResponse }
     * 
     */
    public ActivateDesktopProductResponse createActivateDesktopProductResponse() {
        return new ActivateDesktopProductResponse();
    }

    /**
     * Create an instance of {@link DescribeAddressesInfoType }
     * 
     */
    public DescribeAddressesInfoType createDescribeAddressesInfoType() {
        return new DescribeAddressesInfoType();
    }

    /**
     * Create an instance of {@link Grant }
     * 
     */
    public Grant createGrant() {
        return new Grant();
    }

    /**
     * Create an instance of {@link RevokeSecurityGroupIngressResponse }
     * 
     */
    public RevokeSecurityGroupIngressResponse createRevokeSecurityGroupIngressResponse() {
        return new RevokeSecurityGroupIngressResponse();
    }

    /**
     * Create an instance of {@link UserDataType }
     * 
     */
    public UserDataType createUserDataType() {
        return new UserDataType();
    }

    /**
     * Create an instance of {@link MonitorInstancesSetType }
     * 
     */
    public MonitorInstancesSetType createMonitorInstancesSetType() {
        return new MonitorInstancesSetType();
    }

    /**
     * Create an instance of {@link CancelBundleTask }
     * 
     */
    public CancelBundleTask createCancelBundleTask() {
        return new CancelBundleTask();
    }

    /**
     * Create an instance of {@link DescribeSecurityGroupsSetItemType }
     * 
     */
    public DescribeSecurityGroupsSetItemType createDescribeSecurityGroupsSetItemType() {
        return new DescribeSecurityGroupsSetItemType();
    }

    /**
     * Create an instance of {@link DescribeRegionsSetItemType }
     * 
     */
    public DescribeRegionsSetItemType createDescribeRegionsSetItemType() {
        return new DescribeRegionsSetItemType();
    }

    /**
     * Create an instance of {@link ConfirmProductInstanceResponse }
     * 
     */
    public ConfirmProductInstanceResponse createConfirmProductInstanceResponse() {
        return new ConfirmProductInstanceResponse();
    }

    /**
     * Create an instance of {@link GetQueueAttributes }
     * 
     */
    public GetQueueAttributes createGetQueueAttributes() {
        return new GetQueueAttributes();
    }

    /**
     * Create an instance of {@link ProductCodeItemType }
     * 
     */
    public ProductCodeItemType createProductCodeItemType() {
        // Singular "Code", distinct from ProductCodesSetItemType; the two item classes are not
        // interchangeable.
        return new ProductCodeItemType();
    }

    /**
     * Create an instance of {@link DeleteMessage }
     * 
     */
    public DeleteMessage createDeleteMessage() {
        return new DeleteMessage();
    }

    /**
     * Create an instance of {@link ListGrantsResponse }
     * 
     */
    public ListGrantsResponse createListGrantsResponse() {
        return new ListGrantsResponse();
    }

    /**
     * Create an instance of {@link ProductCodesSetType }
     * 
     */
    public ProductCodesSetType createProductCodesSetType() {
        // Plural "Codes", unlike ProductCodeListType and ProductCodeItemType. Its items come from
        // createProductCodesSetItemType, not createProductCodeItemType.
        return new ProductCodesSetType();
    }

    /**
     * Create an instance of {@link DescribeReservedInstancesOfferingsSetItemType }
     * 
     */
    public DescribeReservedInstancesOfferingsSetItemType createDescribeReservedInstancesOfferingsSetItemType() {
        return new DescribeReservedInstancesOfferingsSetItemType();
    }

    /**
     * Create an instance of {@link CreateQueueResponse }
     * 
     */
    public CreateQueueResponse createCreateQueueResponse() {
        return new CreateQueueResponse();
    }

    /**
     * Create an instance of {@link ResponseStatus }
     * 
     */
    public ResponseStatus createResponseStatus() {
        return new ResponseStatus();
    }

    /**
     * Create an instance of {@link ReservationSetType }
     * 
     */
    public ReservationSetType createReservationSetType() {
        // ReservationSetType is not ReservationInfoType.
        return new ReservationSetType();
    }

    /**
     * Create an instance of {@link Response }
     * 
     */
    public Response createResponse() {
        // Response, ResponseStatus and ResponseMetadata are three distinct classes. Only Response
        // has the nested Errors and Errors.Error types built by the factory.
        return new Response();
    }

    /**
     * Create an instance of {@link DeleteSnapshotResponse }
     * 
     */
    public DeleteSnapshotResponse createDeleteSnapshotResponse() {
        return new DeleteSnapshotResponse();
    }

    /**
     * Create an instance of {@link CreateVolume }
     * 
     */
    public CreateVolume createCreateVolume() {
        return new CreateVolume();
    }

    /**
     * Create an instance of {@link MonitoringInstanceType }
     * 
     */
    public MonitoringInstanceType createMonitoringInstanceType() {
        return new MonitoringInstanceType();
    }

    /**
     * Create an instance of {@link BundleInstanceResponse }
     * 
     */
    public BundleInstanceResponse createBundleInstanceResponse() {
        return new BundleInstanceResponse();
    }

    /**
     * Create an instance of {@link VerifyProductSubscriptionByPidResponse }
     * 
     */
    public VerifyProductSubscriptionByPidResponse createVerifyProductSubscriptionByPidResponse() {
        return new VerifyProductSubscriptionByPidResponse();
    }

    /**
     * Create an instance of {@link RebootInstancesInfoType }
     * 
     */
    public RebootInstancesInfoType createRebootInstancesInfoType() {
        return new RebootInstancesInfoType();
    }

    /**
     * Create an instance of {@link Message }
     * 
     */
    public Message createMessage() {
        return new Message();
    }

    /**
     * Create an instance of {@link DescribeSecurityGroups }
     * 
     */
    public DescribeSecurityGroups createDescribeSecurityGroups() {
        return new DescribeSecurityGroups();
    }

    /**
     * Create an instance of {@link SetVisibilityTimeout }
     * 
     */
    public SetVisibilityTimeout createSetVisibilityTimeout() {
        return new SetVisibilityTimeout();
    }

    /**
     * Create an instance of {@link CreateSnapshot }
     * 
     */
    public CreateSnapshot createCreateSnapshot() {
        return new CreateSnapshot();
    }

    /**
     * Create an instance of {@link RebootInstancesItemType }
     * 
     */
    public RebootInstancesItemType createRebootInstancesItemType() {
        return new RebootInstancesItemType();
    }

    /**
     * Create an instance of {@link ChangeMessageVisibilityResponse }
     * 
     */
    public ChangeMessageVisibilityResponse createChangeMessageVisibilityResponse() {
        return new ChangeMessageVisibilityResponse();
    }

    /**
     * Create an instance of {@link UserIdGroupPairType }
     * 
     */
    public UserIdGroupPairType createUserIdGroupPairType() {
        return new UserIdGroupPairType();
    }

    /**
     * Create an instance of {@link DescribeImagesOwnerType }
     * 
     */
    public DescribeImagesOwnerType createDescribeImagesOwnerType() {
        // Differs from DescribeImagesOwnersType by one letter. The two are separate classes, so
        // one cannot stand in for the other.
        return new DescribeImagesOwnerType();
    }

    /**
     * Create an instance of {@link ListGrants }
     * 
     */
    public ListGrants createListGrants() {
        return new ListGrants();
    }

    /**
     * Create an instance of {@link DescribeSnapshotsSetItemResponseType }
     * 
     */
    public DescribeSnapshotsSetItemResponseType createDescribeSnapshotsSetItemResponseType() {
        // "Response" sits after "SetItem" in this name, and this class is not
        // DescribeSnapshotsSetItemType.
        return new DescribeSnapshotsSetItemResponseType();
    }

    /**
     * Create an instance of {@link DescribeReservedInstancesSetType }
     * 
     */
    public DescribeReservedInstancesSetType createDescribeReservedInstancesSetType() {
        return new DescribeReservedInstancesSetType();
    }

    /**
     * Create an instance of {@link CreateVolumeResponse }
     * 
     */
    public CreateVolumeResponse createCreateVolumeResponse() {
        return new CreateVolumeResponse();
    }

    /**
     * Create an instance of {@link GetConsoleOutputResponse }
     * 
     */
    public GetConsoleOutputResponse createGetConsoleOutputResponse() {
        return new GetConsoleOutputResponse();
    }

    /**
     * Create an instance of {@link AttachmentSetItemResponseType }
     * 
     */
    public AttachmentSetItemResponseType createAttachmentSetItemResponseType() {
        return new AttachmentSetItemResponseType();
    }

    /**
     * Create an instance of {@link GetVisibilityTimeout }
     * 
     */
    public GetVisibilityTimeout createGetVisibilityTimeout() {
        return new GetVisibilityTimeout();
    }

    /**
     * Create an instance of {@link DescribeImages }
     * 
     */
    public DescribeImages createDescribeImages() {
        return new DescribeImages();
    }

    /**
     * Create an instance of {@link DescribeImagesExecutableByType }
     * 
     */
    public DescribeImagesExecutableByType createDescribeImagesExecutableByType() {
        // Distinct from DescribeImagesExecutableBySetType; the names differ only by "Set".
        return new DescribeImagesExecutableByType();
    }

    /**
     * Create an instance of {@link ListQueuesResponse }
     * 
     */
    public ListQueuesResponse createListQueuesResponse() {
        return new ListQueuesResponse();
    }

    /**
     * Create an instance of {@link LaunchPermissionListType }
     * 
     */
    public LaunchPermissionListType createLaunchPermissionListType() {
        return new LaunchPermissionListType();
    }

    /**
     * Create an instance of {@link DescribeAddresses }
     * 
     */
    public DescribeAddresses createDescribeAddresses() {
        return new DescribeAddresses();
    }

    /**
     * Create an instance of {@link RebootInstances }
     * 
     */
    public RebootInstances createRebootInstances() {
        return new RebootInstances();
    }

    /**
     * Create an instance of {@link TerminateInstances }
     * 
     */
    public TerminateInstances createTerminateInstances() {
        return new TerminateInstances();
    }

    /**
     * Create an instance of {@link DescribeImagesOwnersType }
     * 
     */
    public DescribeImagesOwnersType createDescribeImagesOwnersType() {
        // Plural counterpart of DescribeImagesOwnerType and a distinct class; choosing the wrong
        // factory yields the wrong type.
        return new DescribeImagesOwnersType();
    }

    /**
     * Create an instance of {@link DescribeInstances }
     * 
     */
    public DescribeInstances createDescribeInstances() {
        return new DescribeInstances();
    }

    /**
     * Create an instance of {@link SetQueueAttributes }
     * 
     */
    public SetQueueAttributes createSetQueueAttributes() {
        return new SetQueueAttributes();
    }

    /**
     * Create an instance of {@link PlacementRequestType }
     * 
     */
    public PlacementRequestType createPlacementRequestType() {
        return new PlacementRequestType();
    }

    /**
     * Create an instance of {@link ActivateDesktopProduct }
     * 
     */
    public ActivateDesktopProduct createActivateDesktopProduct() {
        return new ActivateDesktopProduct();
    }

    /**
     * Create an instance of {@link TerminateInstancesItemType }
     * 
     */
    public TerminateInstancesItemType createTerminateInstancesItemType() {
        // Separate from TerminateInstancesResponseItemType, just as TerminateInstancesInfoType is
        // separate from TerminateInstancesResponseInfoType.
        return new TerminateInstancesItemType();
    }

    /**
     * Create an instance of {@link DescribeReservedInstancesSetItemType }
     * 
     */
    public DescribeReservedInstancesSetItemType createDescribeReservedInstancesSetItemType() {
        return new DescribeReservedInstancesSetItemType();
    }

    /**
     * Create an instance of {@link BundleInstanceS3StorageType }
     * 
     */
    public BundleInstanceS3StorageType createBundleInstanceS3StorageType() {
        return new BundleInstanceS3StorageType();
    }

    /**
     * Create an instance of {@link CancelBundleTaskResponse }
     * 
     */
    public CancelBundleTaskResponse createCancelBundleTaskResponse() {
        return new CancelBundleTaskResponse();
    }

    /**
     * Create an instance of {@link AllocateAddress }
     * 
     */
    public AllocateAddress createAllocateAddress() {
        return new AllocateAddress();
    }

    /**
     * Create an instance of {@link DescribeAddressesResponse }
     * 
     */
    public DescribeAddressesResponse createDescribeAddressesResponse() {
        return new DescribeAddressesResponse();
    }

    /**
     * Create an instance of {@link PeekMessage }
     * 
     */
    public PeekMessage createPeekMessage() {
        return new PeekMessage();
    }

    /**
     * Create an instance of {@link PurchaseReservedInstancesOfferingResponse }
     * 
     */
    public PurchaseReservedInstancesOfferingResponse createPurchaseReservedInstancesOfferingResponse() {
        return new PurchaseReservedInstancesOfferingResponse();
    }

    /**
     * Create an instance of {@link BlockDeviceMappingType }
     * 
     */
    public BlockDeviceMappingType createBlockDeviceMappingType() {
        return new BlockDeviceMappingType();
    }

    /**
     * Create an instance of {@link AvailabilityZoneItemType }
     * 
     */
    public AvailabilityZoneItemType createAvailabilityZoneItemType() {
        return new AvailabilityZoneItemType();
    }

    /**
     * Create an instance of {@link DescribeRegionsSetType }
     * 
     */
    public DescribeRegionsSetType createDescribeRegionsSetType() {
        // Distinct from RegionSetType despite the shared "Region" and "Set" parts.
        return new DescribeRegionsSetType();
    }

    /**
     * Create an instance of {@link DescribeReservedInstancesResponseSetType }
     * 
     */
    public DescribeReservedInstancesResponseSetType createDescribeReservedInstancesResponseSetType() {
        return new DescribeReservedInstancesResponseSetType();
    }

    /**
     * Create an instance of {@link MonitorInstancesResponseType }
     * 
     */
    public MonitorInstancesResponseType createMonitorInstancesResponseType() {
        // Backs both MonitorInstancesResponse and UnmonitorInstancesResponse, so the class alone
        // does not say which reply it is.
        return new MonitorInstancesResponseType();
    }

    /**
     * Create an instance of {@link DeleteSnapshot }
     * 
     */
    public DeleteSnapshot createDeleteSnapshot() {
        return new DeleteSnapshot();
    }

    /**
     * Create an instance of {@link ActivateHostedProduct }
     * 
     */
    public ActivateHostedProduct createActivateHostedProduct() {
        return new ActivateHostedProduct();
    }

    /**
     * Create an instance of {@link MonitorInstancesType }
     * 
     */
    public MonitorInstancesType createMonitorInstancesType() {
        // This one value type backs two element names, MonitorInstances and UnmonitorInstances. A
        // bare MonitorInstancesType is not tied to either until it is wrapped by one of those
        // element methods.
        return new MonitorInstancesType();
    }

    /**
     * Create an instance of {@link AttributeValueType }
     * 
     */
    public AttributeValueType createAttributeValueType() {
        // Not the same class as AttributedValue or NullableAttributeValueType.
        return new AttributeValueType();
    }

    /**
     * Create an instance of {@link ActivateHostedProductResult }
     * 
     */
    public ActivateHostedProductResult createActivateHostedProductResult() {
        // "Result" and "Response" name different classes here: ActivateHostedProductResult is not
        // ActivateHostedProductResponse. The same split holds for the RefreshUserToken,
        // VerifyProductSubscriptionByTokens, VerifyProductSubscriptionByPid,
        // GetActiveSubscriptionsByPid and ActivateDesktopProduct families.
        return new ActivateHostedProductResult();
    }

    /**
     * Create an instance of {@link DescribeAddressesResponseItemType }
     * 
     */
    public DescribeAddressesResponseItemType createDescribeAddressesResponseItemType() {
        return new DescribeAddressesResponseItemType();
    }

    /**
     * Create an instance of {@link DeleteQueueResponse }
     * 
     */
    public DeleteQueueResponse createDeleteQueueResponse() {
        return new DeleteQueueResponse();
    }

    /**
     * Create an instance of {@link VerifyProductSubscriptionByTokensResult }
     * 
     */
    public VerifyProductSubscriptionByTokensResult createVerifyProductSubscriptionByTokensResult() {
        // Separate class from VerifyProductSubscriptionByTokensResponse.
        return new VerifyProductSubscriptionByTokensResult();
    }

    /**
     * Create an instance of {@link DescribeReservedInstancesResponse }
     * 
     */
    public DescribeReservedInstancesResponse createDescribeReservedInstancesResponse() {
        return new DescribeReservedInstancesResponse();
    }

    /**
     * Create an instance of {@link DescribeImagesExecutableBySetType }
     * 
     */
    public DescribeImagesExecutableBySetType createDescribeImagesExecutableBySetType() {
        // Separate class from DescribeImagesExecutableByType despite the near-identical name.
        return new DescribeImagesExecutableBySetType();
    }

    /**
     * Create an instance of {@link DescribeVolumesSetItemResponseType }
     * 
     */
    public DescribeVolumesSetItemResponseType createDescribeVolumesSetItemResponseType() {
        // Not the same class as DescribeVolumesSetItemType; only "Response" separates the names.
        return new DescribeVolumesSetItemResponseType();
    }

    /**
     * Create an instance of {@link RegisterImage }
     * 
     */
    public RegisterImage createRegisterImage() {
        return new RegisterImage();
    }

    /**
     * Create an instance of {@link RemoveGrantResponse }
     * 
     */
    public RemoveGrantResponse createRemoveGrantResponse() {
        return new RemoveGrantResponse();
    }

    /**
     * Create an instance of {@link UserIdGroupPairSetType }
     * 
     */
    public UserIdGroupPairSetType createUserIdGroupPairSetType() {
        return new UserIdGroupPairSetType();
    }

    /**
     * Create an instance of {@link BundleInstanceTaskType }
     * 
     */
    public BundleInstanceTaskType createBundleInstanceTaskType() {
        return new BundleInstanceTaskType();
    }

    /**
     * Create an instance of {@link DetachVolumeResponse }
     * 
     */
    public DetachVolumeResponse createDetachVolumeResponse() {
        return new DetachVolumeResponse();
    }

    /**
     * Create an instance of {@link DeleteMessageResponse }
     * 
     */
    public DeleteMessageResponse createDeleteMessageResponse() {
        return new DeleteMessageResponse();
    }

    /**
     * Create an instance of {@link DescribeImagesResponseItemType }
     * 
     */
    public DescribeImagesResponseItemType createDescribeImagesResponseItemType() {
        return new DescribeImagesResponseItemType();
    }

    /**
     * Create an instance of {@link DisassociateAddress }
     * 
     */
    public DisassociateAddress createDisassociateAddress() {
        return new DisassociateAddress();
    }

    /**
     * Create an instance of {@link DescribeVolumes }
     * 
     */
    public DescribeVolumes createDescribeVolumes() {
        return new DescribeVolumes();
    }

    /**
     * Create an instance of {@link Error.Detail }
     * 
     */
    public Error.Detail createErrorDetail() {
        // Error here resolves to this package's Error class, not java.lang.Error, because a type
        // in the same package shadows the implicit java.lang import. If the package class were
        // renamed or moved, the name would fall back to java.lang.Error, which has no Detail
        // member, and this would stop compiling.
        return new Error.Detail();
    }

    /**
     * Create an instance of {@link BlockDeviceMappingItemType }
     * 
     */
    public BlockDeviceMappingItemType createBlockDeviceMappingItemType() {
        return new BlockDeviceMappingItemType();
    }

    /**
     * Create an instance of {@link DescribeImagesItemType }
     * 
     */
    public DescribeImagesItemType createDescribeImagesItemType() {
        // Separate from DescribeImagesResponseItemType, just as DescribeImagesInfoType is separate
        // from DescribeImagesResponseInfoType.
        return new DescribeImagesItemType();
    }

    /**
     * Create an instance of {@link DescribeKeyPairsItemType }
     * 
     */
    public DescribeKeyPairsItemType createDescribeKeyPairsItemType() {
        // DescribeKeyPairsItemType, DescribeKeyPairsResponseItemType, DescribeKeyPairsInfoType and
        // DescribeKeyPairsResponseInfoType are four separate classes.
        return new DescribeKeyPairsItemType();
    }

    /**
     * Create an instance of {@link CanonicalUser }
     * 
     */
    public CanonicalUser createCanonicalUser() {
        return new CanonicalUser();
    }

    /**
     * Create an instance of {@link GetActiveSubscriptionsByPidResult }
     * 
     */
    public GetActiveSubscriptionsByPidResult createGetActiveSubscriptionsByPidResult() {
        // Separate class from GetActiveSubscriptionsByPidResponse.
        return new GetActiveSubscriptionsByPidResult();
    }

    /**
     * Create an instance of {@link DescribeVolumesResponse }
     * 
     */
    public DescribeVolumesResponse createDescribeVolumesResponse() {
        return new DescribeVolumesResponse();
    }

    /**
     * Create an instance of {@link PurchaseReservedInstancesOffering }
     * 
     */
    public PurchaseReservedInstancesOffering createPurchaseReservedInstancesOffering() {
        return new PurchaseReservedInstancesOffering();
    }

    /**
     * Create an instance of {@link ActivateDesktopProductResult }
     * 
     */
    public ActivateDesktopProductResult createActivateDesktopProductResult() {
        // Separate class from ActivateDesktopProductResponse.
        return new ActivateDesktopProductResult();
    }

    /**
     * Create an instance of {@link ReleaseAddressResponse }
     * 
     */
    public ReleaseAddressResponse createReleaseAddressResponse() {
        return new ReleaseAddressResponse();
    }

    /**
     * Create an instance of {@link DescribeBundleTasksResponse }
     * 
     */
    public DescribeBundleTasksResponse createDescribeBundleTasksResponse() {
        return new DescribeBundleTasksResponse();
    }

    /**
     * Create an instance of {@link VerifyProductSubscriptionByPidResult }
     * 
     */
    public VerifyProductSubscriptionByPidResult createVerifyProductSubscriptionByPidResult() {
        // Separate class from VerifyProductSubscriptionByPidResponse.
        return new VerifyProductSubscriptionByPidResult();
    }

    /**
     * Create an instance of {@link AssociateAddress }
     * 
     */
    public AssociateAddress createAssociateAddress() {
        return new AssociateAddress();
    }

    /**
     * Create an instance of {@link DeregisterImage }
     * 
     */
    public DeregisterImage createDeregisterImage() {
        return new DeregisterImage();
    }

    /**
     * Create an instance of {@link DescribeReservedInstancesOfferings }
     * 
     */
    public DescribeReservedInstancesOfferings createDescribeReservedInstancesOfferings() {
        return new DescribeReservedInstancesOfferings();
    }

    /**
     * Create an instance of {@link RegionSetType }
     * 
     */
    public RegionSetType createRegionSetType() {
        // RegionSetType and DescribeRegionsSetType are separate classes, as are RegionItemType and
        // DescribeRegionsSetItemType.
        return new RegionSetType();
    }

    /**
     * Create an instance of {@link RefreshUserToken }
     * 
     */
    public RefreshUserToken createRefreshUserToken() {
        return new RefreshUserToken();
    }

    /**
     * Create an instance of {@link DescribeInstancesItemType }
     * 
     */
    public DescribeInstancesItemType createDescribeInstancesItemType() {
        return new DescribeInstancesItemType();
    }

    /**
     * Create an instance of {@link DescribeKeyPairsResponse }
     * 
     */
    public DescribeKeyPairsResponse createDescribeKeyPairsResponse() {
        return new DescribeKeyPairsResponse();
    }

    /**
     * Create an instance of {@link InstanceStateType }
     * 
     */
    public InstanceStateType createInstanceStateType() {
        return new InstanceStateType();
    }

    /**
     * Create an instance of {@link SecurityGroupItemType }
     * 
     */
    public SecurityGroupItemType createSecurityGroupItemType() {
        // Separate from DescribeSecurityGroupsSetItemType, just as SecurityGroupSetType is
        // separate from DescribeSecurityGroupsSetType.
        return new SecurityGroupItemType();
    }

    /**
     * Create an instance of {@link DescribeKeyPairsResponseItemType }
     * 
     */
    public DescribeKeyPairsResponseItemType createDescribeKeyPairsResponseItemType() {
        // Not interchangeable with DescribeKeyPairsItemType.
        return new DescribeKeyPairsResponseItemType();
    }

    /**
     * Create an instance of {@link RefreshUserTokenResponse }
     * 
     */
    public RefreshUserTokenResponse createRefreshUserTokenResponse() {
        return new RefreshUserTokenResponse();
    }

    /**
     * Create an instance of {@link ReservationInfoType }
     * 
     */
    public ReservationInfoType createReservationInfoType() {
        return new ReservationInfoType();
    }

    /**
     * Create an instance of {@link DescribeRegionsResponse }
     * 
     */
    public DescribeRegionsResponse createDescribeRegionsResponse() {
        return new DescribeRegionsResponse();
    }

    /**
     * Create an instance of {@link IpRangeItemType }
     * 
     */
    public IpRangeItemType createIpRangeItemType() {
        return new IpRangeItemType();
    }

    /**
     * Create an instance of {@link DescribeBundleTasksItemType }
     * 
     */
    public DescribeBundleTasksItemType createDescribeBundleTasksItemType() {
        return new DescribeBundleTasksItemType();
    }

    /**
     * Create an instance of {@link DescribeAddressesItemType }
     * 
     */
    public DescribeAddressesItemType createDescribeAddressesItemType() {
        // Separate from DescribeAddressesResponseItemType; the same split exists between
        // DescribeAddressesInfoType and DescribeAddressesResponseInfoType.
        return new DescribeAddressesItemType();
    }

    /**
     * Create an instance of {@link GroupItemType }
     * 
     */
    public GroupItemType createGroupItemType() {
        return new GroupItemType();
    }

    /**
     * Create an instance of {@link DescribeReservedInstancesOfferingsResponse }
     * 
     */
    public DescribeReservedInstancesOfferingsResponse createDescribeReservedInstancesOfferingsResponse() {
        return new DescribeReservedInstancesOfferingsResponse();
    }

    /**
     * Create an instance of {@link LaunchPermissionOperationType }
     * 
     */
    public LaunchPermissionOperationType createLaunchPermissionOperationType() {
        return new LaunchPermissionOperationType();
    }

    /**
     * Create an instance of {@link DeleteSecurityGroupResponse }
     * 
     */
    public DeleteSecurityGroupResponse createDeleteSecurityGroupResponse() {
        return new DeleteSecurityGroupResponse();
    }

    /**
     * Create an instance of {@link RunningInstancesSetType }
     * 
     */
    public RunningInstancesSetType createRunningInstancesSetType() {
        // Separate from RunningInstancesItemType, which comes from createRunningInstancesItemType.
        return new RunningInstancesSetType();
    }

    /**
     * Create an instance of {@link ResetImageAttribute }
     * 
     */
    public ResetImageAttribute createResetImageAttribute() {
        return new ResetImageAttribute();
    }

    /**
     * Create an instance of {@link DescribeAvailabilityZonesSetType }
     * 
     */
    public DescribeAvailabilityZonesSetType createDescribeAvailabilityZonesSetType() {
        // Separate from AvailabilityZoneSetType; note the plural "Zones" here.
        return new DescribeAvailabilityZonesSetType();
    }

    /**
     * Create an instance of {@link TerminateInstancesResponseInfoType }
     * 
     */
    public TerminateInstancesResponseInfoType createTerminateInstancesResponseInfoType() {
        return new TerminateInstancesResponseInfoType();
    }

    /**
     * Create an instance of {@link AmazonCredential }
     * 
     */
    public AmazonCredential createAmazonCredential() {
        return new AmazonCredential();
    }

    /**
     * Create an instance of {@link GetConsoleOutput }
     * 
     */
    public GetConsoleOutput createGetConsoleOutput() {
        return new GetConsoleOutput();
    }

    /**
     * Create an instance of {@link DescribeVolumesSetItemType }
     * 
     */
    public DescribeVolumesSetItemType createDescribeVolumesSetItemType() {
        // Request-side item, a different class from DescribeVolumesSetItemResponseType.
        return new DescribeVolumesSetItemType();
    }

    /**
     * Create an instance of {@link DescribeKeyPairsResponseInfoType }
     * 
     */
    public DescribeKeyPairsResponseInfoType createDescribeKeyPairsResponseInfoType() {
        return new DescribeKeyPairsResponseInfoType();
    }

    /**
     * Create an instance of {@link ProductCodesSetItemType }
     * 
     */
    public ProductCodesSetItemType createProductCodesSetItemType() {
        // Pairs by name with ProductCodesSetType and is a different class from
        // ProductCodeItemType.
        return new ProductCodesSetItemType();
    }

    /**
     * Create an instance of {@link ReleaseAddress }
     * 
     */
    public ReleaseAddress createReleaseAddress() {
        return new ReleaseAddress();
    }

    /**
     * Create an instance of {@link ListQueues }
     * 
     */
    public ListQueues createListQueues() {
        return new ListQueues();
    }

    /**
     * Create an instance of {@link MonitorInstancesResponseSetType }
     * 
     */
    public MonitorInstancesResponseSetType createMonitorInstancesResponseSetType() {
        return new MonitorInstancesResponseSetType();
    }

    /**
     * Create an instance of {@link Response.Errors }
     * 
     */
    public Response.Errors createResponseErrors() {
        // Errors is also static, as no outer Response is needed. This call and
        // createResponseErrorsError build their objects independently; neither links the new
        // Errors to any Error entry.
        return new Response.Errors();
    }

    /**
     * Create an instance of {@link DescribeImagesResponseInfoType }
     * 
     */
    public DescribeImagesResponseInfoType createDescribeImagesResponseInfoType() {
        return new DescribeImagesResponseInfoType();
    }

    /**
     * Create an instance of {@link ReceiveMessageResponse }
     * 
     */
    public ReceiveMessageResponse createReceiveMessageResponse() {
        return new ReceiveMessageResponse();
    }

    /**
     * Create an instance of {@link DescribeImagesResponse }
     * 
     */
    public DescribeImagesResponse createDescribeImagesResponse() {
        return new DescribeImagesResponse();
    }

    /**
     * Create an instance of {@link PlacementResponseType }
     * 
     */
    public PlacementResponseType createPlacementResponseType() {
        // PlacementResponseType and PlacementRequestType are separate classes; only "Response" and
        // "Request" tell them apart.
        return new PlacementResponseType();
    }

    /**
     * Create an instance of {@link AddGrantResponse }
     * 
     */
    public AddGrantResponse createAddGrantResponse() {
        return new AddGrantResponse();
    }

    /**
     * Create an instance of {@link BundleInstanceTaskStorageType }
     * 
     */
    public BundleInstanceTaskStorageType createBundleInstanceTaskStorageType() {
        // Distinct from BundleInstanceS3StorageType.
        return new BundleInstanceTaskStorageType();
    }

    /**
     * Create an instance of {@link DeleteSecurityGroup }
     * 
     */
    public DeleteSecurityGroup createDeleteSecurityGroup() {
        return new DeleteSecurityGroup();
    }

    /**
     * Create an instance of {@link VerifyProductSubscriptionByTokens }
     * 
     */
    public VerifyProductSubscriptionByTokens createVerifyProductSubscriptionByTokens() {
        return new VerifyProductSubscriptionByTokens();
    }

    /**
     * Create an instance of {@link DescribeAddressesResponseInfoType }
     * 
     */
    public DescribeAddressesResponseInfoType createDescribeAddressesResponseInfoType() {
        return new DescribeAddressesResponseInfoType();
    }

    /**
     * Create an instance of {@link Group }
     * 
     */
    public Group createGroup() {
        // Group, GroupItemType and GroupSetType are three distinct classes despite the shared
        // stem.
        return new Group();
    }

    /**
     * Create an instance of {@link LaunchPermissionItemType }
     * 
     */
    public LaunchPermissionItemType createLaunchPermissionItemType() {
        return new LaunchPermissionItemType();
    }

    /**
     * Create an instance of {@link DeleteVolumeResponse }
     * 
     */
    public DeleteVolumeResponse createDeleteVolumeResponse() {
        return new DeleteVolumeResponse();
    }

    /**
     * Create an instance of {@link AuthorizeSecurityGroupIngress }
     * 
     */
    public AuthorizeSecurityGroupIngress createAuthorizeSecurityGroupIngress() {
        return new AuthorizeSecurityGroupIngress();
    }

    /**
     * Create an instance of {@link CreateSecurityGroup }
     * 
     */
    public CreateSecurityGroup createCreateSecurityGroup() {
        return new CreateSecurityGroup();
    }

    /**
     * Create an instance of {@link BundleInstanceTaskErrorType }
     * 
     */
    public BundleInstanceTaskErrorType createBundleInstanceTaskErrorType() {
        return new BundleInstanceTaskErrorType();
    }

    /**
     * Create an instance of {@link SetVisibilityTimeoutResponse }
     * 
     */
    public SetVisibilityTimeoutResponse createSetVisibilityTimeoutResponse() {
        return new SetVisibilityTimeoutResponse();
    }

    /**
     * Create an instance of {@link AllocateAddressResponse }
     * 
     */
    public AllocateAddressResponse createAllocateAddressResponse() {
        return new AllocateAddressResponse();
    }

    /**
     * Create an instance of {@link AddGrant }
     * 
     */
    public AddGrant createAddGrant() {
        return new AddGrant();
    }

    /**
     * Create an instance of {@link ResetImageAttributeResponse }
     * 
     */
    public ResetImageAttributeResponse createResetImageAttributeResponse() {
        return new ResetImageAttributeResponse();
    }

    /**
     * Create an instance of {@link CreateQueue }
     * 
     */
    public CreateQueue createCreateQueue() {
        return new CreateQueue();
    }

    /**
     * Create an instance of {@link RunningInstancesItemType }
     * 
     */
    public RunningInstancesItemType createRunningInstancesItemType() {
        return new RunningInstancesItemType();
    }

    /**
     * Create an instance of {@link DescribeSnapshotsSetType }
     * 
     */
    public DescribeSnapshotsSetType createDescribeSnapshotsSetType() {
        return new DescribeSnapshotsSetType();
    }

    /**
     * Create an instance of {@link Error }
     * 
     */
    public Error createError() {
        // The same shadowing applies: this returns the package's Error, a class separate from
        // ErrorResponse and from Response.Errors.Error. Code in other packages gets
        // java.lang.Error from the bare name unless it imports this class explicitly.
        return new Error();
    }

    /**
     * Create an instance of {@link AttachVolume }
     * 
     */
    public AttachVolume createAttachVolume() {
        return new AttachVolume();
    }

    /**
     * Create an instance of {@link DescribeInstancesInfoType }
     * 
     */
    public DescribeInstancesInfoType createDescribeInstancesInfoType() {
        return new DescribeInstancesInfoType();
    }

    /**
     * Create an instance of {@link CreateKeyPairResponse }
     * 
     */
    public CreateKeyPairResponse createCreateKeyPairResponse() {
        return new CreateKeyPairResponse();
    }

    /**
     * Create an instance of {@link AvailabilityZoneSetType }
     * 
     */
    public AvailabilityZoneSetType createAvailabilityZoneSetType() {
        // AvailabilityZoneSetType is not DescribeAvailabilityZonesSetType, and
        // AvailabilityZoneItemType is not DescribeAvailabilityZonesSetItemType.
        return new AvailabilityZoneSetType();
    }

    /**
     * Create an instance of {@link IpPermissionType }
     * 
     */
    public IpPermissionType createIpPermissionType() {
        return new IpPermissionType();
    }

    /**
     * Create an instance of {@link GetVisibilityTimeoutResponse }
     * 
     */
    public GetVisibilityTimeoutResponse createGetVisibilityTimeoutResponse() {
        return new GetVisibilityTimeoutResponse();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://ec2.amazonaws.com/doc/2009-04-04/", name = "data", scope = UserDataType.class)
    public JAXBElement<String> createUserDataTypeData(String value) {
        // The third argument is the scope and must match scope = UserDataType.class on the
        // annotation. "data" in this namespace is recognised only as a child of UserDataType,
        // unlike the global elements below, which pass null.
        return new JAXBElement<String>(_UserDataTypeData_QNAME, String.class, UserDataType.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link MonitorInstancesType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://ec2.amazonaws.com/doc/2009-04-04/", name = "UnmonitorInstances")
    public JAXBElement<MonitorInstancesType> createUnmonitorInstances(MonitorInstancesType value) {
        // A null scope marks a global element, one that may stand as a document root. The value is
        // not checked here. A null value is accepted, and the returned element then reports
        // isNil() as true.
        return new JAXBElement<MonitorInstancesType>(_UnmonitorInstances_QNAME, MonitorInstancesType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link MonitorInstancesResponseType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://ec2.amazonaws.com/doc/2009-04-04/", name = "MonitorInstancesResponse")
    public JAXBElement<MonitorInstancesResponseType> createMonitorInstancesResponse(MonitorInstancesResponseType value) {
        // Same value type as createUnmonitorInstancesResponse, and only the QName differs. The
        // caller picks the reply name by picking the method, not by the object passed in.
        return new JAXBElement<MonitorInstancesResponseType>(_MonitorInstancesResponse_QNAME, MonitorInstancesResponseType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link MonitorInstancesResponseType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://ec2.amazonaws.com/doc/2009-04-04/", name = "UnmonitorInstancesResponse")
    public JAXBElement<MonitorInstancesResponseType> createUnmonitorInstancesResponse(MonitorInstancesResponseType value) {
        // Mirror of createMonitorInstancesResponse. A MonitorInstancesResponseType object passed
        // here is named UnmonitorInstancesResponse whatever it holds.
        return new JAXBElement<MonitorInstancesResponseType>(_UnmonitorInstancesResponse_QNAME, MonitorInstancesResponseType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link MonitorInstancesType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://ec2.amazonaws.com/doc/2009-04-04/", name = "MonitorInstances")
    public JAXBElement<MonitorInstancesType> createMonitorInstances(MonitorInstancesType value) {
        // Passing the same MonitorInstancesType object to createUnmonitorInstances instead would
        // build the opposite request with the same content.
        return new JAXBElement<MonitorInstancesType>(_MonitorInstances_QNAME, MonitorInstancesType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://queue.amazonaws.com/doc/2007-05-01/", name = "MessageId")
    public JAXBElement<String> createMessageId(String value) {
        // The String is stored as given, with no format or length check. The JAXBElement only
        // attaches the queue-namespace name MessageId to it.
        return new JAXBElement<String>(_MessageId_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://queue.amazonaws.com/doc/2007-05-01/", name = "MessageBody")
    public JAXBElement<String> createMessageBody(String value) {
        // As with MessageId, the text is wrapped unchanged and carries no size or content check.
        // Any limit on a message body is enforced elsewhere or not at all.
        return new JAXBElement<String>(_MessageBody_QNAME, String.class, null, value);
    }

}
