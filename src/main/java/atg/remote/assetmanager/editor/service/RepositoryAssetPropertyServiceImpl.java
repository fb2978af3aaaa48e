package atg.remote.assetmanager.editor.service;

import atg.adapter.gsa.EnumPropertyDescriptor;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.StringEnumPropertyDescriptor;
import atg.adapter.secure.GenericSecuredRepository;
import atg.adapter.secure.WrappedRepositoryPropertyDescriptor;
import atg.beans.DynamicPropertyConverter;
import atg.beans.DynamicPropertyConverterImpl;
import atg.beans.DynamicPropertyDescriptor;
import atg.core.i18n.LocaleTools;
import atg.core.i18n.SimpleI18NService;
import atg.core.util.ArrayIterator;
import atg.core.util.FastContainsArrayList;
import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.multisite.SiteManager;
import atg.naming.NameResolver;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.NucleusNameResolver;
import atg.remote.assetmanager.AssetManagerResources;
import atg.remote.assetmanager.common.service.PropertyMirrorList;
import atg.remote.assetmanager.common.service.SecurityUtils;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.remote.assetmanager.editor.model.CollectionEditorReturnState;
import atg.remote.assetmanager.editor.model.CollectionPropertyColumnState;
import atg.remote.assetmanager.editor.model.CollectionPropertyDescriptorState;
import atg.remote.assetmanager.editor.model.CollectionPropertyState;
import atg.remote.assetmanager.editor.model.EnumCollectionPropertyDescriptorState;
import atg.remote.assetmanager.editor.model.EnumPropertyDescriptorState;
import atg.remote.assetmanager.editor.model.PropertyDescriptorState;
import atg.remote.assetmanager.editor.model.PropertyState;
import atg.remote.assetmanager.editor.model.PropertyUpdate;
import atg.remote.assetmanager.editor.model.ReferenceCollectionPropertyDescriptorState;
import atg.remote.assetmanager.editor.model.ReferencePropertyDescriptorState;
import atg.remote.assetmanager.editor.model.ReferencePropertyState;
import atg.remote.assetmanager.editor.service.validators.CircularReferenceValidator;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemDescriptorContainer;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryView;
import atg.repository.SecuredRepositoryItemDescriptor;
import atg.repository.SortDirective;
import atg.repository.SortDirectives;
import atg.repository.UnsupportedFeatureException;
import atg.repository.dp.DerivedPropertyDescriptor;
import atg.repository.tojava.runtime.RepositoryItemWrapper;
import atg.service.asset.AssetResolverException;
import atg.service.asset.AssetUtils;
import atg.service.asset.AssetWrapper;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;
import atg.servlet.UploadedFile;
import atg.targeting.rules.AndRuleTree;
import atg.targeting.rules.ComparisonRuleTree;
import atg.targeting.rules.ConstantRuleNode;
import atg.targeting.rules.RuleException;
import atg.targeting.rules.RuleNode;
import atg.targeting.rules.RuleSet;
import atg.targeting.rules.RuleTree;
import atg.targeting.rules.TargetRuleNode;
import atg.web.collection.CollectionUtils;
import atg.web.service.IconRegistry;
import atg.web.viewmapping.ItemMappingException;
import atg.web.viewmapping.MappedItemView;
import atg.web.viewmapping.MappedPropertyView;

import java.io.IOException;
import java.lang.reflect.Array;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.transaction.TransactionManager;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * This class implements methods to update a Java Bean assets properties that are
 * mapped programmatically to a repository item.
 *
 *
 */

public class RepositoryAssetPropertyServiceImpl extends GenericService
  implements RepositoryAssetPropertyService {

  /** Class version string
   */
  public static String CLASS_VERSION =
      "$Id: //product/BCC/final/10.1.2/src/classes/atg/remote/assetmanager/editor/service/RepositoryAssetPropertyServiceImpl.java#1 $$Change: 742851 $";


  static NameResolver sNameResolver = null;

  static final DynamicPropertyConverter CONVERTER = DynamicPropertyConverterImpl.CONVERTER;

  static {
    String PR = "14287817";
    String version = "Oracle ATG 10.1.2";
    String hotfixVersion = "1";
    String date = "05-Mar-2015";
    Nucleus nucleus = Nucleus.getGlobalNucleus();
    if (nucleus != null) {
       nucleus.logWarning("p" + PR + " HOTFIX: Created on " + date);
       nucleus.logWarning("p" + PR + " HOTFIX: This hotfix was built for " + version);
       nucleus.logWarning("p" + PR + " HOTFIX: Hotfix version " + hotfixVersion);
       nucleus.logWarning("p" + PR + " HOTFIX: DO NOT patch beyond " + version + " without obtaining a new hotfix or verifying defect is fixed in patch and removing hotfix");
       nucleus.logWarning("p" + PR + " HOTFIX: Test this hotfix on a staging or other non-production environment before deploying in production");
    }
    else {
       System.out.println("p" + PR + " HOTFIX: Created on " + date);
       System.out.println("p" + PR + " HOTFIX: This hotfix was built for " + version);
       System.out.println("p" + PR + " HOTFIX: Hotfix version " + hotfixVersion);
      System.out.println("p" + PR + " HOTFIX: DO NOT patch beyond " + version + " without obtaining a new hotfix or verifying defect is fixed in patch and removing hotfix");
      System.out.println("p" + PR + " HOTFIX: Test this hotfix on a staging or other non-production environment before deploying in production");
    }
  }


  private String mDateFormatString;

  public String getDateFormatString() {
    if(StringUtils.isBlank(mDateFormatString)) {
      mDateFormatString = "yyyy-MM-dd h:mm a";
    }
    return mDateFormatString;
  }

  public void setDateFormatString(String pDateFormatString) {
    mDateFormatString = pDateFormatString;
  }

  private IconRegistry mIconRegistry = null;
  private SiteManager mSiteManager;
  private CircularReferenceValidator mCRValidator;

  /**
   * @return the configured {@link IconRegistry}.
   */
  public IconRegistry getIconRegistry() {
    return mIconRegistry;
  }

  /**
   * For each object type displayed in the Content Center, icons are used to
   * differentiate representative objects, such as pages, images, and folders.
   * To save time and load less data over the network, the {@link IconRegistry}
   * fetches thumbnail preview images from the render server, so the browser
   * need not contact the render server.
   *
   * @param pIconRegistry the IconRegistry to use when displaying icons in the Content Center.
   * @beaninfo description: This object looks up icons to be displayed for each object type.
   * @see IconRegistry
   */
  public void setIconRegistry(IconRegistry pIconRegistry) {
    mIconRegistry = pIconRegistry;
  }

  /**
   * Sets the siteManager; optional.
   *
   * @param pSiteManager the site manager
   */
  public void setSiteManager(SiteManager pSiteManager) {
    mSiteManager = pSiteManager;
  }

  /** Gets the siteManager.
   *
   * @return the site manager
   */
  public SiteManager getSiteManager() {
    return mSiteManager;
  }

  /**Sets the circularity checking object. */
  public void setCircularReferenceValidator(CircularReferenceValidator pCRValidator) {
    mCRValidator = pCRValidator;
  }

  /**Gets the circularity checking object. */
  public CircularReferenceValidator getCircularReferenceValidator() {
    return mCRValidator;
  }

  /** Specifies whether to check security on the individual child items of a collection property.
   * Note that if this property is enabled, childItemsSecurityReadOnly check for the destination item type
   * will be overridden.
   */
  private boolean mCheckIndividualChildItemSecurity = false;
  public void setCheckIndividualChildItemSecurity(boolean pCheck) {
    mCheckIndividualChildItemSecurity = pCheck;
  }
  /** Gets whether to check if the user has write access on individual child items of a property
   * that is being clear. */
  public boolean getCheckIndividualChildItemSecurity() {
    return mCheckIndividualChildItemSecurity;
  }

  private boolean mCheckSelfReferences = true;
  /**
   * Sets whether to check self references. If true, self references are checks for collection properties where
   * the source and destination types are the same and for properties that define the property reversePropertyName
   * with the same type as the source type of the property. */
  public void setCheckSelfReferences(boolean pCheck) {
    mCheckSelfReferences = pCheck;
  }
  public boolean getCheckSelfReferences() { return mCheckSelfReferences; }


  private LocaleTools mLocaleTools = null;

  /** Constants */
  public static final int DEFAULT_PAGE_SIZE = 100;
  public static final String PAGE_SIZE_ATTR = "pageSize";
  public static final String ALLOW_REORDER_ATTR = "allowReorder";
  public static final String SHOULD_SORT_SETS_ATTR = "shouldSortSets";
  public static final String SUB_PROPERTY_COLUMNS_ATTR = "subPropertyColumns";
  public static final String RESOURCE_BUNDLE_ATTR = "resourceBundle";
  public static final String REQUIRED_ATTR = "required";
  public static final String TRUE_ATTR_VALUE = "true";
  public static final String CHECK_CHILD_ITEMS_SECURITY_ATTR = "uiCheckChildItemsSecurity";
  public static final String DISPLAY_NAME_PROPERTY_NAME = "$displayName";
  public static final String ORDER_COLUMN_PREFIX = "$order";
  public static final String KEY_COLUMN_PREFIX = "$key";
  public static final String VALUE_COLUMN_PREFIX = "$value";
  public static final String HEADER_TEXT_SUFFIX = "ColumnHeaderText";
  public static final String KEY_SUFFIX = "Key";
  public static final String COLUMN_COMPONENT_SUFFIX = "ColumnComponent";

  /**
   * Sets the LocaleTools object to be used for date formatting.
   */
  public void setLocaleTools(LocaleTools pLocaleTools) {
    mLocaleTools = pLocaleTools;
  }

  /**
   * Gets the LocaleTools object used for date formatting.
   */
  public LocaleTools getLocaleTools() {
    return mLocaleTools;
  }
    /**
     * Create a state property object for the given property in the given asset.
     * May return null if not found.
     */
    public PropertyState createPropertyState(
      AssetEditorInfo pEditorInfo,
      DynamicPropertyDescriptor pDesc,
      MappedPropertyView pPropertyView) {

      RepositoryItem item = null;
      if (pEditorInfo.getAssetWrapper() != null)
        item = (RepositoryItem)pEditorInfo.getAssetWrapper().getAsset();

      String propertyName = pDesc.getName();

      PropertyDescriptorState descriptorState =
        createPropertyDescriptorState(pEditorInfo, pDesc, pPropertyView);

      // don't get multisite property if multisite is disabled for the project.
      // Going to check for null item descriptor too, this could happen if invalid item-descriptor
      // name is configured and RepositoryException would be thrown
      try {
        RepositoryItemDescriptor itemDescriptor = ServiceUtils.getItemDescriptor(pEditorInfo.getAssetContainerPath(), pEditorInfo.getAssetType());
        RepositoryPropertyDescriptor contextMembershipProperty = itemDescriptor.getContextMembershipProperty();
        String contextMembershipPropName = null;
        if (contextMembershipProperty != null) {
          contextMembershipPropName = contextMembershipProperty.getName();
        }

        // checks to make sure that the property is not the multisite property.
        // if property is the multisite property, make sure multisite is enabled before continuing with
        // the creation of the property state.  If multisite is disabled, do not add the multisite property
        // to the state and return.
        if((propertyName.equals(contextMembershipPropName)) && (getSiteManager() != null) && (!getSiteManager().isMultisiteEnabled())) {
              // When multisite is disabled, the site-membership property is hidden from the
              // editor.
              return null;
        }
      } catch (RepositoryException re) {
        if (isLoggingError()) {
          logError(re);
        }
      }

      // If the property is a multi-valued property and the component item
      // is of a non-belayer type, simply return null for this property.
      // Belayer will not be able handle this property anyway.
      if (pDesc instanceof RepositoryPropertyDescriptor) {
        RepositoryPropertyDescriptor rpd = (RepositoryPropertyDescriptor)pDesc;
        if (rpd.isMultiValued()) {
          RepositoryItemDescriptor compDesc = rpd.getComponentItemDescriptor();
          // Multi-valued properties whose component type is invisible are left out entirely.
          if (SecurityUtils.isInvisibleType(compDesc))
            return null;
        }
      }

      Object value = null;
      GSAPropertyDescriptor gsaPropDesc = ServiceUtils.getUnwrappedGSAPropertyDescriptor(pDesc);
      DerivedPropertyDescriptor derivedPropDesc = ServiceUtils.getUnwrappedDerivedPropertyDescriptor(pDesc);
      // Sorting of sets is on unless the view sets shouldSortSets to exactly "false".
      String shouldSortSetStr = (String) descriptorState.getAttributes().get(SHOULD_SORT_SETS_ATTR);

      if (item == null) {
        // in the case where we create one, collection values
        // are empty
        if (descriptorState instanceof CollectionPropertyDescriptorState) {
          if (((CollectionPropertyDescriptorState)descriptorState).getIsMap())
            value = new HashMap();
          else
            value = new ArrayList();
        }
      } else if (descriptorState instanceof ReferenceCollectionPropertyDescriptorState &&
        ! ((CollectionPropertyDescriptorState)descriptorState).getIsMap() &&
        (gsaPropDesc != null || derivedPropDesc != null))
      {
        // For a collection of reference types, create a mirror list
        // which implements lazy loading.
        ReferenceCollectionPropertyDescriptorState refDescState =
          (ReferenceCollectionPropertyDescriptorState)descriptorState;
        Repository rep = (Repository)Nucleus.
          getGlobalNucleus().resolveName(refDescState.getRepositoryPath());
        RepositoryItemDescriptor itemDesc = null;
        try {
          itemDesc = rep.getItemDescriptor(refDescState.getItemType());
        } catch (RepositoryException exc) {
          if (isLoggingError())
            logError(exc);
          return null;
        }
        RepositoryPropertyDescriptor displayProp =
          itemDesc.getDisplayNameProperty();
        String displayNameProp =
          (displayProp != null) ? displayProp.getName() : null;
        List<String> precacheProps = null;
        if (displayNameProp != null && displayProp instanceof GSAPropertyDescriptor)
        {
          precacheProps = new ArrayList();
          precacheProps.add(displayNameProp);
        }
        SortDirectives sortDirs = null;
        if (displayNameProp != null && ((CollectionPropertyDescriptorState)descriptorState).getIsSet() &&
          !"false".equals(shouldSortSetStr))
        {
          // Set up a sort directive so items are returned in an
          // order suited to the displayed order of the items.
          SortDirective displaySort = new SortDirective(displayNameProp);
          sortDirs = new SortDirectives();
          sortDirs.addDirective(displaySort);
        }

        RepositoryItem unwrappedItem = item;
        try {
        	unwrappedItem = ServiceUtils.getUnwrappedRepositoryItem(item);
        } catch (RepositoryException re) {
          // ignore
        }

        // The mirror list loads the reference collection lazily, one page at a time. It caches up
        // to five pages (page size × 5).
        PropertyMirrorList mirrorList = new PropertyMirrorList(unwrappedItem, propertyName,
          sortDirs, precacheProps, refDescState.getPageSize(),
          refDescState.getPageSize() * 5);
        // preload the entire list if the property is not Cacheable;
        // don't preload if the list is supposed to be sorted by a property other than the id
        if (pDesc instanceof RepositoryPropertyDescriptor &&
          !((RepositoryPropertyDescriptor)pDesc).isCacheable() &&
          sortDirs == null)
        {
          mirrorList.loadFullList();
        }
        // If the mirror list reports errors, they are logged and cleared, and the raw property
        // value is used instead.
        if (!mirrorList.hasErrors()) {
          value = mirrorList;
        } else {
          checkListErrors(mirrorList);
          // fall back to directly getting the collection
          value = item.getPropertyValue(propertyName);
        }
      } else {
        value = item.getPropertyValue(propertyName);

        // if we have a property collection, it is necessary to
        // sort the string values in the collection.
        Class compType = pDesc.getComponentPropertyType();
        if ((descriptorState instanceof CollectionPropertyDescriptorState) &&
          ((CollectionPropertyDescriptorState)descriptorState).getIsSet() &&
          !"false".equals(shouldSortSetStr) && compType != null && compType.equals(String.class) )
        {

          boolean isStringIdType = pDesc.getValue("uiStringIdType") != null;
          if(isStringIdType == false)
          {
            // Plain strings sort in natural order. String-id values sort by their resolved display
            // names through StringIdComparator.
            SortedSet sortedSet = new TreeSet((Collection)value);
            value = sortedSet;
          }
          else
          {
            Comparator stringIdComparator = new StringIdComparator(pDesc);
            SortedSet sortedSet = new TreeSet(stringIdComparator);
            sortedSet.addAll((Collection)value);
            value = sortedSet; 
          }
        }
        
      }

      // now create the state object
      PropertyState propertyState = null;
      if (descriptorState instanceof CollectionPropertyDescriptorState) {
        propertyState = createCollectionPropertyState(pEditorInfo, propertyName, value);
      } else if (descriptorState instanceof ReferencePropertyDescriptorState) {
        ReferencePropertyState refState = new ReferencePropertyState();
        propertyState = refState;
        if (value != null)
        {
          RepositoryItem refItem = (RepositoryItem)value;
          try {
            refState.setDisplayName(refItem.getItemDisplayName());
            refState.setId(refItem.getRepositoryId());
            String reppath = ((GenericService)refItem.getRepository()).getAbsoluteName();
            String type = refItem.getItemDescriptor().getItemDescriptorName();
            if(getIconRegistry() != null)
            {
              IconRegistry.IconUrl iconurl = getIconRegistry().getIconUrl(reppath, type, "RepositoryItem");
              refState.setIcon(iconurl.getRelativeUrl());
            }
            String lastMod = getLastModifiedDate(refItem);
            if (lastMod != null)
              refState.setLastModifiedDate(lastMod);
            refState.setItemTypeDisplayName(AssetUtils.getRepositoryItemDescriptorDisplayName(refItem.getItemDescriptor()));

            // check to see if it is a media item
            RepositoryItemDescriptor refItemDesc = refItem.getItemDescriptor();
            if (refItemDesc.hasProperty("mimeType")) {
              String mimeType = (String)refItem.getPropertyValue("mimeType");
              if (!StringUtils.isBlank(mimeType) && mimeType.toLowerCase().startsWith("image/")) {
                // it is a media item so get the url from the url property
                refState.setMediaImagePath((String)refItem.getPropertyValue("url"));
              }
            }
          } catch (RepositoryException e) { }
          try {
            refState.setValue(AssetUtils.createAssetURI(refItem));
          } catch (AssetResolverException e) {
            // this shouldn't happen
            refState.setValue(refItem.getRepositoryId());
          }
        }
      } else
      {
        propertyState = new PropertyState();
        if (value != null)
        {
          String dateFormatStr = getDateFormatString();
          // Exact class matches only; subclasses of these date types are not formatted here.
          if (value.getClass().equals(java.sql.Timestamp.class) || value.getClass().equals(java.sql.Date.class)) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatStr);
            value = dateFormat.format(value).toString();
          }
          else if (value.getClass().equals(java.util.Date.class)) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatStr);
            java.sql.Date sqlDate = new java.sql.Date(((java.util.Date)value).getTime());
            value = dateFormat.format(sqlDate).toString();
          }
          // Localize float and double format
          else if (value.getClass().equals(Float.class)) {
        	  value = getLocaleTools().getUserFormattingLocaleHelper().formatFloat((Float) value);
          }
          else if (value.getClass().equals(Double.class)) {
        	  value = getLocaleTools().getUserFormattingLocaleHelper().formatDouble((Double) value);
          }
          propertyState.setValue(value);
        }
      }

      propertyState.setDescriptor(descriptorState);
      return propertyState;
    }


    /**
     * Get the last-modified date as a timestamp. This can be used to display the date in the lower pane
     * of the asset list.
     * @param pRefItem
     * @return
     */
    protected String getLastModifiedDate(RepositoryItem pRefItem) throws RepositoryException {
      RepositoryItemDescriptor refItemDesc = pRefItem.getItemDescriptor();
      GSAItemDescriptor gsaItemDesc = ServiceUtils.getUnwrappedGSAItemDescriptor(refItemDesc);
      if (gsaItemDesc != null) {
        RepositoryPropertyDescriptor lastModPropDesc =
          gsaItemDesc.getLastModifiedProperty();
        if (lastModPropDesc != null) {
          String lastModifiedPropertyName = lastModPropDesc.getName();
          if (!StringUtils.isBlank(lastModifiedPropertyName)) {
            Timestamp modTime = (Timestamp)pRefItem.getPropertyValue(lastModifiedPropertyName);
            return (modTime != null) ? modTime.toString() : null;
          }
        }
      }
      return null;
    }

    /**
     * Create a PropertyDescriptorState instance, using the DynamicPropertyDescriptor and
     * MappedPropertyView for the properties of the given AssetEditorInfo object.
     * @param pEditorInfo
     * @param pPropertyDesc
     * @param pPropertyView
     */
    protected PropertyDescriptorState createPropertyDescriptorState(AssetEditorInfo pEditorInfo, DynamicPropertyDescriptor pPropertyDesc, MappedPropertyView pPropertyView) {

      String propertyName = pPropertyDesc.getName();

      // get repository property descriptor info if it exists
      boolean isEnumerated = false;
      RepositoryPropertyDescriptor rpd = null;
      RepositoryItemDescriptor refDesc = null;
      RepositoryItemDescriptor compDesc = null;
      boolean isMultiValued = false;
      GSAPropertyDescriptor gsaRPD  =
        ServiceUtils.getUnwrappedGSAPropertyDescriptor(pPropertyDesc);
      if (gsaRPD != null)
      {
        // data types 3 and 4 are the enumerated types
        int type = gsaRPD.getDataTypes()[0];
        // Only the first data type is checked.
        isEnumerated = type == GSAPropertyDescriptor.ENUMERATED ||
                        type == GSAPropertyDescriptor.STRING_ENUMERATED;
      }
      if (pPropertyDesc instanceof RepositoryPropertyDescriptor) {
        rpd = (RepositoryPropertyDescriptor)pPropertyDesc;
        refDesc = rpd.getPropertyItemDescriptor();
        compDesc = rpd.getComponentItemDescriptor();
        isMultiValued = rpd.isMultiValued();
      }

      // initialize based on repository property descriptor
      PropertyDescriptorState descriptorState = null;

      if (isMultiValued) {
        descriptorState =
          createCollectionPropertyDescriptorState(pEditorInfo, propertyName,
            rpd, compDesc, pPropertyView);
      } else if (refDesc != null) {
        // could be a collection if we are in a list or map situation
        ReferencePropertyDescriptorState refDescriptorState = new ReferencePropertyDescriptorState();
        descriptorState = refDescriptorState;

        Repository refRepository = refDesc.getRepository();
        refDescriptorState.setRepositoryName(refRepository.getRepositoryName());
        String path = null;
        if (refRepository instanceof GenericService) {
          path = ((GenericService)refRepository).getAbsoluteName();
        }
        else {
          throw new RuntimeException("Can't get path of repository " + refRepository.getRepositoryName());
        }
        refDescriptorState.setRepositoryPath(path);
        String itemDescriptorName = refDesc.getItemDescriptorName();
        refDescriptorState.setItemType(itemDescriptorName);
        RepositoryItemDescriptor itemDesc = null;
        try {
          refDescriptorState.setSubTypes(ServiceUtils.getSubTypes(refDesc, true));
          itemDesc = refRepository.getItemDescriptor(itemDescriptorName);
          refDescriptorState.setItemTypeDisplayName(AssetUtils.getRepositoryItemDescriptorDisplayName(itemDesc));
          GSAItemDescriptor gsaItemDesc =
            ServiceUtils.getUnwrappedGSAItemDescriptor(itemDesc);
          if (gsaItemDesc != null)
            refDescriptorState.setDisplayNamePropertyName(gsaItemDesc.getItemDisplayNameProperty());

          // set whether reference is cascading.
          if (gsaRPD instanceof GSAPropertyDescriptor) {
            refDescriptorState.setCascadeDelete(gsaRPD.getCascadeDelete());
          }
        } catch (RepositoryException e) {
          if (isLoggingError()) {
            logError(e);
          }
          refDescriptorState.setItemTypeDisplayName(itemDescriptorName);
        }
        
      } else if (isEnumerated) {
        EnumPropertyDescriptorState enumDescriptorState = new EnumPropertyDescriptorState();
        descriptorState = enumDescriptorState;
        EnumPropertyDescriptor enumDesc = findEnumPropertyDescriptor(pPropertyDesc);
        // get the enumerated values for the property
        enumDescriptorState.setEnumeratedValues(enumDesc.getEnumeratedValues());
        enumDescriptorState.setLocalizedEnumeratedValues(enumDesc.getLocalizedEnumeratedValues());
        boolean useCodeForValue = enumDesc.getUseCodeForValue();
        enumDescriptorState.setUseCodeForValue(useCodeForValue);
        if (enumDesc instanceof StringEnumPropertyDescriptor) {
          enumDescriptorState.setEnumeratedCodes(
            ((StringEnumPropertyDescriptor)enumDesc).getStringCodes());
        } else if (useCodeForValue) {
          enumDescriptorState.setEnumeratedCodes(enumDesc.getEnumeratedCodes());
        }
      } else {
        descriptorState = new PropertyDescriptorState();
      }

      AssetWrapper assetwrapper = pEditorInfo.getAssetWrapper();
      RepositoryItemDescriptor itemdesc = null;
      try {
        itemdesc = ServiceUtils.getItemDescriptor(pEditorInfo.getAssetContainerPath(), pEditorInfo.getAssetType(), false);
      } catch (RepositoryException e) {
        if (isLoggingError())
          logError(e);
      }
      Map attributes =
        (pPropertyView == null) ? new HashMap() : pPropertyView.getAttributes();
      descriptorState.setPropertyName(propertyName);
      descriptorState.setDisplayName(ServiceUtils.getPropertyDisplayName(pPropertyDesc));
      descriptorState.setType(pPropertyDesc.getPropertyType().getName());
      descriptorState.setRequired(
        ServiceUtils.isPropertyUIRequired(pPropertyDesc) ||
        TRUE_ATTR_VALUE.equals(attributes.get(REQUIRED_ATTR)));
      if (itemdesc != null) {
        descriptorState.setNonVersionedToVersionedReference(
          ServiceUtils.isNonVersionedToVersionedReference(itemdesc, pPropertyDesc)
        );
      }
      boolean locked = false;
      if (assetwrapper != null) {
        locked = SecurityUtils.isReadonlyPropertyBySecurityOnly(assetwrapper, propertyName);
      } else {
        locked = SecurityUtils.isReadonlyPropertyBySecurityOnly(itemdesc, propertyName);
      }
      descriptorState.setLocked(locked);
      descriptorState.setReadOnly(
              SecurityUtils.isReadonlyPropertyByAttributesOnly(itemdesc, propertyName) ||
              (pPropertyView != null && pPropertyView.isReadOnly()));
      descriptorState.setAttributes(attributes);
      
      if (pPropertyDesc instanceof RepositoryPropertyDescriptor) {
      	RepositoryPropertyDescriptor repPD = (RepositoryPropertyDescriptor)pPropertyDesc;
      	if (repPD instanceof WrappedRepositoryPropertyDescriptor) { 
      		repPD = ((WrappedRepositoryPropertyDescriptor)repPD).getRepositoryPropertyDescriptor();
      	}
      	if (repPD instanceof DerivedPropertyDescriptor && repPD.isWritable()) { 
          DerivedPropertyDescriptor dpd = (DerivedPropertyDescriptor) repPD;
          descriptorState.setDerived(dpd.isDerived());
      		if (assetwrapper != null) {
      			descriptorState.setOverridden(dpd.isOverridden((RepositoryItem)assetwrapper.getAsset()));
      		} else {
          	descriptorState.setOverridden(false);
      		}
      	}
      }
      
      String uniqueValue = (String) pPropertyDesc.getValue("unique");
      
      descriptorState.setUnique(uniqueValue != null && uniqueValue.equals("true")); 
      
      if (pPropertyView != null) {
        descriptorState.setModuleName(ServiceUtils.getViewMappedModuleName(pPropertyView.getContextRoot(), pPropertyView.getUri()));
        String vc = pPropertyView.getViewComponent();
        String vclass = ServiceUtils.getViewMappedViewClass(vc);
        descriptorState.setViewClass(vclass);
        String contextHelp = getContextHelp(propertyName, rpd, pPropertyView, null);
        descriptorState.setContextHelpString(contextHelp);
      }
      return descriptorState;

    }


    public static String getContextHelp(String pPropertyName,
      RepositoryPropertyDescriptor pReposPropDesc, MappedPropertyView pPropertyView,
      MappedItemView pMappedItemView) {

      RepositoryItemDescriptor rid = pReposPropDesc.getItemDescriptor();
      if (rid == null)
        return null;
      String resourceKeyPre = rid.getRepository().getRepositoryName() + ".";
      String resourceKeyPost = "." + pPropertyName + ".contextHelp";
      String resourceKey = null;
      String contextHelp = null;

      MappedItemView mappedItemView = pMappedItemView;
      if (mappedItemView == null)
        mappedItemView = pPropertyView.getView();

      String resourceBundle = null;
      if (pPropertyView != null && pPropertyView.getAttributes() != null)
        resourceBundle = (String)pPropertyView.getAttributes().get(RESOURCE_BUNDLE_ATTR);
      if (resourceBundle == null && mappedItemView.getAttributes() != null)
        resourceBundle = (String)mappedItemView.getAttributes().get(RESOURCE_BUNDLE_ATTR);
      // try to retrieve attribute from mapped item if not found in view
      if(resourceBundle == null) {
        try {
          RepositoryItemWrapper attrValueItem = (RepositoryItemWrapper)mappedItemView.getItemMapping().getAttributes().get("resourceBundle");
          if (attrValueItem != null)
            resourceBundle = (String)attrValueItem.getPropertyValue("value");
        } catch (ItemMappingException ime) {
          // eat this if it can't be found
        }
      }

      // try resolving from most specific to least specific,
      // up the item hierarchy, stopping at the first one that resolves
      while (rid != null && (contextHelp == null || contextHelp.equals(resourceKey))) {
        resourceKey = resourceKeyPre + rid.getItemDescriptorName() + resourceKeyPost;
        // if resource bundle is not defined, throws MissingResourceException and
        // resource key is used instead. The latter can be a valid localized string
        // which is configured in ARF file instead.
        if (resourceBundle != null) {
          try {
            contextHelp = SimpleI18NService.getInstance(resourceBundle).
                format(resourceKey, ServletUtil.getUserLocale());
          }
          catch (MissingResourceException mre) {
            contextHelp = null;
          }
        }
        // The bundle has no entry, or no bundle is set, so the asset manager resources are tried
        // for the same key.
        if (contextHelp == null || contextHelp.equals(resourceKey)) {
          contextHelp = AssetManagerResources.format(resourceKey, ServletUtil.getCurrentRequest());
        }

        if (rid instanceof RepositoryItemDescriptorContainer)
        {
          rid = ((RepositoryItemDescriptorContainer)rid).getParentItemDescriptor();
        } else
        {
          rid = null;
        }
      }
      // if user has specified context help for the property but it is not
      // found then don't show anything
      if (contextHelp == null || contextHelp.equals(resourceKey))
        contextHelp = null;
      return contextHelp;
    }




    /**
     * Given a DynamicPropertyDescriptor, find the appropriate EnumPropertyDescriptor
     * associated with this property.  Returns null if one can't be found.
     */
    private static EnumPropertyDescriptor findEnumPropertyDescriptor(
      DynamicPropertyDescriptor pDesc) {

      EnumPropertyDescriptor result = null;
      try {
      if (pDesc instanceof EnumPropertyDescriptor) {
        result = (EnumPropertyDescriptor)pDesc;
      } else {
        if (pDesc instanceof RepositoryPropertyDescriptor) {
          // secured item case
          RepositoryItemDescriptor itemDesc = ((RepositoryPropertyDescriptor)pDesc).getItemDescriptor();
          if (itemDesc instanceof SecuredRepositoryItemDescriptor) {
            Repository repository = itemDesc.getRepository();
            if (repository instanceof GenericSecuredRepository) {
              repository = ((GenericSecuredRepository)repository).getRepository();
            }
             itemDesc = repository.getItemDescriptor(itemDesc.getItemDescriptorName());
            pDesc = itemDesc.getPropertyDescriptor(pDesc.getName());
          }
        }

        if (pDesc instanceof EnumPropertyDescriptor) {
          result = (EnumPropertyDescriptor)pDesc;
        } else if (pDesc instanceof DerivedPropertyDescriptor) {
          // check the underlying property descriptors and use the first one that's an
          // enumerated property
          Iterator iter = ((DerivedPropertyDescriptor)pDesc).getUnderlyingPropertyDescriptors().iterator();
          while (iter.hasNext()) {
            RepositoryPropertyDescriptor subDesc = (RepositoryPropertyDescriptor)iter.next();
            if (subDesc instanceof EnumPropertyDescriptor) {
              result = (EnumPropertyDescriptor)subDesc;
              break;
            }
          }
        }
      }
      } catch (RepositoryException e) {
        e.printStackTrace();
      }
      return result;
    }


    /**
     * Return a CollectionPropertyState object for a collection-valued property.
     */
    protected PropertyState createCollectionPropertyState(
      AssetEditorInfo pEditorInfo, String pPropertyName, Object pValue) {

      CollectionPropertyState collState = new CollectionPropertyState();

      if (pValue != null) {
        // pull property service info from editorInfo
        CollectionPropertyServiceInfo info = (CollectionPropertyServiceInfo)
          pEditorInfo.getAssetPropertyServiceData().get(pPropertyName);

        // find property array, which will be in one of several representations
        // turn it into a list
        if (pValue instanceof PropertyMirrorList) {
          info.propertyValue = (List)pValue;
        } else if (pValue instanceof Map) {
          Map map = (Map)pValue;
          info.propertyValue = new FastContainsArrayList();
          info.mapKeys = new ArrayList();

          Iterator iter = map.entrySet().iterator();
          while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();
            info.mapKeys.add(entry.getKey());
            Object value = entry.getValue();
            if (value != null && (value.getClass().equals(java.sql.Timestamp.class) || value.getClass().equals(java.sql.Date.class))) {
              value = value.toString();
            }
            info.propertyValue.add(value);
          }
        }  else if (pValue instanceof Collection) {
          info.propertyValue = new FastContainsArrayList((Collection)pValue);
        } else if (pValue.getClass().isArray()) {
          ArrayList list = new FastContainsArrayList();
          // Assumes an object array; an array of primitives throws ClassCastException here.
          ArrayIterator arrayIter = new ArrayIterator((Object[])pValue);
          while (arrayIter.hasNext()) {
            list.add(arrayIter.next());
          }
          info.propertyValue = list;
        } else {
          throw new RuntimeException("Unknown collection type: " +
            pValue.getClass().getName());
        }
        int size = info.propertyValue.size();
        collState.setSize(size);
        // Loading always resets the modified flag, so freshly read values count as unchanged.
        info.isModified = false;
        if (size > 0) {
          collState.setValue(getCollectionPropertyPage(pEditorInfo, pPropertyName, 0));
        }
      }

      return collState;
    }


    /**
     * Create the descriptor state for a collection-valued property, including
     * the column layout used by the collection editor.
     */
    protected CollectionPropertyDescriptorState createCollectionPropertyDescriptorState(
      AssetEditorInfo pEditorInfo, String pPropertyName,
      RepositoryPropertyDescriptor pRepPropertyDescriptor,
      RepositoryItemDescriptor pComponentRepositoryItemDescriptor,
      MappedPropertyView pPropertyView) {

      CollectionPropertyDescriptorState descriptorState = null;

      if (pComponentRepositoryItemDescriptor != null) {
        // collection of references
        ReferenceCollectionPropertyDescriptorState refCollDescriptorState =
          new ReferenceCollectionPropertyDescriptorState();
        descriptorState = refCollDescriptorState;

        Repository refRepository = pComponentRepositoryItemDescriptor.getRepository();
        refCollDescriptorState.setRepositoryName(refRepository.getRepositoryName());
        String path = null;
        if (refRepository instanceof GenericService) {
          path = ((GenericService)refRepository).getAbsoluteName();
        }
        else {
          throw new RuntimeException("Can't get path of repository " + refRepository.getRepositoryName());
        }
        refCollDescriptorState.setRepositoryPath(path);
        String itemDescriptorName = pComponentRepositoryItemDescriptor.getItemDescriptorName();
        refCollDescriptorState.setItemType(itemDescriptorName);
        RepositoryItemDescriptor itemDesc = null;
        try {
          refCollDescriptorState.setSubTypes(ServiceUtils.getSubTypes(pComponentRepositoryItemDescriptor, true));
          itemDesc = refRepository.getItemDescriptor(itemDescriptorName);
          refCollDescriptorState.setItemTypeDisplayName(AssetUtils.getRepositoryItemDescriptorDisplayName(itemDesc));

          // set whether reference is cascading.
          GSAPropertyDescriptor gsaRepPropDesc =
            ServiceUtils.getUnwrappedGSAPropertyDescriptor(pRepPropertyDescriptor);
          if (gsaRepPropDesc != null && gsaRepPropDesc.getCascadeDelete()) {
            refCollDescriptorState.setCascadeDelete(true);
          }
        } catch (RepositoryException e) {
          if (isLoggingError()) {
            logError(e);
          }
          refCollDescriptorState.setItemTypeDisplayName(itemDescriptorName);
        }
      } else if (!(pRepPropertyDescriptor instanceof StringEnumPropertyDescriptor) &&
        !isWrappedPropertyOfType(pRepPropertyDescriptor, StringEnumPropertyDescriptor.class)) {
        descriptorState = new CollectionPropertyDescriptorState();
      } else {
        // collection of string enumerated values
        EnumCollectionPropertyDescriptorState enumCollDescriptorState =
          new EnumCollectionPropertyDescriptorState();
        descriptorState = enumCollDescriptorState;
        StringEnumPropertyDescriptor stringEnumDesc;
        if (pRepPropertyDescriptor instanceof StringEnumPropertyDescriptor) {
          stringEnumDesc = (StringEnumPropertyDescriptor)pRepPropertyDescriptor;
        } else {
          stringEnumDesc = (StringEnumPropertyDescriptor)
            ((WrappedRepositoryPropertyDescriptor)pRepPropertyDescriptor).getRepositoryPropertyDescriptor();
          enumCollDescriptorState.setLocked(
            SecurityUtils.isReadonlyPropertyBySecurityOnly(pEditorInfo.getAssetWrapper(), pPropertyName));
        }
        enumCollDescriptorState.setEnumeratedCodes(stringEnumDesc.getStringCodes());
        enumCollDescriptorState.setEnumeratedValues(stringEnumDesc.getEnumeratedValues());
      }

      // page size
      int pageSize = DEFAULT_PAGE_SIZE;
      if (pPropertyView != null) {
        try {
          String pageSizeAttr = (String)pPropertyView.getAttributes().get(PAGE_SIZE_ATTR);
          // A non-numeric pageSize attribute is ignored, leaving the default of 100.
          if (pageSizeAttr != null)
            pageSize = Integer.parseInt(pageSizeAttr);
        } catch (NumberFormatException e) {
          e.printStackTrace();
        }
      }
      descriptorState.setPageSize(pageSize);

      Class cl = pRepPropertyDescriptor.getPropertyType();
      boolean isSet = Set.class.isAssignableFrom(cl);
      boolean isMap = Map.class.isAssignableFrom(cl);
      boolean isList = !isSet && !isMap;

      // create the service info for this property if not already there
      CollectionPropertyServiceInfo info = (CollectionPropertyServiceInfo)
        pEditorInfo.getAssetPropertyServiceData().get(pPropertyName);
      if (info == null) {
        info = (CollectionPropertyServiceInfo)createAssetPropertyServiceData(pRepPropertyDescriptor);
        pEditorInfo.getAssetPropertyServiceData().put(pPropertyName, info);
      }
      info.pageSize = pageSize;

      // set up the columns
      List<CollectionPropertyColumnState> columns = new ArrayList<CollectionPropertyColumnState>();
      String allowReorderAttr = (pPropertyView == null) ? TRUE_ATTR_VALUE :
        (String)pPropertyView.getAttributes().get(ALLOW_REORDER_ATTR);
      // Order column (type 1) is only for reorderable lists. Maps get a key column (type 2)
      // instead.
      if (isList && (allowReorderAttr == null || TRUE_ATTR_VALUE.equals(allowReorderAttr))) {
        // order column
        String orderColumnName = getLocalizedAttributeValue(pPropertyView,
          ORDER_COLUMN_PREFIX + HEADER_TEXT_SUFFIX,
          AssetManagerResources.format("collectionEditor.columnTitle.order", ServletUtil.getCurrentRequest()));
        columns.add(createCollectionPropertyColumnState(1, "__INDEX__", orderColumnName, null, null));
      } else if (isMap) {
        // key column
        String keyColumnName = getLocalizedAttributeValue(pPropertyView,
          KEY_COLUMN_PREFIX + HEADER_TEXT_SUFFIX,
          AssetManagerResources.format("collectionEditor.columnTitle.key", ServletUtil.getCurrentRequest()));
        columns.add(createCollectionPropertyColumnState(2, "key", keyColumnName, null, null));
      }

      String displayNameColumnName = getLocalizedAttributeValue(pPropertyView,
        DISPLAY_NAME_PROPERTY_NAME + HEADER_TEXT_SUFFIX,
        AssetManagerResources.format("collectionEditor.columnTitle.displayName", ServletUtil.getCurrentRequest()));
      String valueColumnName = getLocalizedAttributeValue(pPropertyView,
        VALUE_COLUMN_PREFIX + HEADER_TEXT_SUFFIX,
        AssetManagerResources.format("collectionEditor.columnTitle.value", ServletUtil.getCurrentRequest()));

      if (pComponentRepositoryItemDescriptor != null) {
        String displayNamePropertyName = "displayName";
        GSAItemDescriptor gsaCompItemDesc =
          ServiceUtils.getUnwrappedGSAItemDescriptor(pComponentRepositoryItemDescriptor);
        if (gsaCompItemDesc != null) {
          String propName = gsaCompItemDesc.getItemDisplayNameProperty();
          if (propName != null)
            displayNamePropertyName = propName;
        }

        if (isMap) {
          // display name column
          columns.add(createCollectionPropertyColumnState(4, displayNamePropertyName, valueColumnName, null, null));
        } else {
          String[] subPropertyColumns = null;
          String subPropertyColumnsAttr = getAttributeFromPropertyView(pPropertyView, SUB_PROPERTY_COLUMNS_ATTR);
          if (subPropertyColumnsAttr != null)
            subPropertyColumns = StringUtils.splitStringAtCharacter(subPropertyColumnsAttr, ',');

          if (subPropertyColumns != null && subPropertyColumns.length > 0) {
            for (int i = 0; i < subPropertyColumns.length; i++) {
              String subPropertyColumn = subPropertyColumns[i].trim();
              if ("$id".equals(subPropertyColumn)) {
                // id column
                String idColumnName = getLocalizedAttributeValue(pPropertyView, "$idColumnHeaderText",
                  AssetManagerResources.format("collectionEditor.columnTitle.id", ServletUtil.getCurrentRequest()));
                columns.add(createCollectionPropertyColumnState(3, "id", idColumnName, null, null));
              } else if (DISPLAY_NAME_PROPERTY_NAME.equals(subPropertyColumn)) {
                // display name column
                columns.add(createCollectionPropertyColumnState(4, displayNamePropertyName,
                  displayNameColumnName, null, null));
              } else {
                // sub-property column; a dotted name refers to a nested property
                String fullSubPropertyName = subPropertyColumn;
                String propName = subPropertyColumn;
                // For a dotted column such as "a.b", only "a" must exist on the component type.
                // The full path is kept as the sub-property name for reading values.
                int index = subPropertyColumn.indexOf(".");
                if (index != -1)
                  propName = subPropertyColumn.substring(0, index);
                DynamicPropertyDescriptor subPropDesc =
                  pComponentRepositoryItemDescriptor.getPropertyDescriptor(propName);
                if (subPropDesc == null)
                  throw new RuntimeException("Invalid subPropertyColumns value: " + subPropertyColumn);
                propName = subPropDesc.getName();

                // skip the multisite property if multisite is disabled
                RepositoryPropertyDescriptor contextMembershipProperty =
                  pComponentRepositoryItemDescriptor.getContextMembershipProperty();
                String contextMembershipPropName = null;
                if (contextMembershipProperty != null) {
                  contextMembershipPropName = contextMembershipProperty.getName();
                }
                // The multisite membership column is left out only when a site manager exists and
                // multisite is disabled.
                if (!propName.equals(contextMembershipPropName) || getSiteManager() == null ||
                  getSiteManager().isMultisiteEnabled()) {
                  String subPropDisplayName = getLocalizedAttributeValue(pPropertyView,
                    fullSubPropertyName + HEADER_TEXT_SUFFIX,
                    ServiceUtils.getPropertyDisplayName(subPropDesc));
                  String columnClass = getAttributeFromPropertyView(pPropertyView,
                    fullSubPropertyName + COLUMN_COMPONENT_SUFFIX);
                  columns.add(createCollectionPropertyColumnState(5, propName, subPropDisplayName,
                    fullSubPropertyName, columnClass));
                }
              }
            }
          } else {
            // display name column
            columns.add(createCollectionPropertyColumnState(4, displayNamePropertyName, displayNameColumnName,
              null, null));
          }
        }
      } else {
        // value column
        String columnClass = getAttributeFromPropertyView(pPropertyView,
          VALUE_COLUMN_PREFIX + COLUMN_COMPONENT_SUFFIX);
        columns.add(createCollectionPropertyColumnState(6, "value", valueColumnName, null, columnClass));
      }

      descriptorState.setColumns(columns);
      descriptorState.setIsList(isList);
      descriptorState.setIsMap(isMap);
      descriptorState.setIsSet(isSet);

      boolean isRemoveNullValues = true;
      boolean isProhibitDuplicates = false;
      boolean checkChildItemsSecurity = false;
      GSAPropertyDescriptor gsaDesc = ServiceUtils.getUnwrappedGSAPropertyDescriptor(pRepPropertyDescriptor);
      if (gsaDesc != null) {
        isRemoveNullValues = !gsaDesc.getAllowNullValues();
        isProhibitDuplicates = gsaDesc.isProhibitDuplicates();
        String checkSecurityAttr = (String)gsaDesc.getValue(CHECK_CHILD_ITEMS_SECURITY_ATTR);
        if (TRUE_ATTR_VALUE.equals(checkSecurityAttr))
          checkChildItemsSecurity = true;
      }
      descriptorState.setRemoveNullValues(isRemoveNullValues);
      descriptorState.setProhibitDuplicates(isProhibitDuplicates);
      descriptorState.setCheckChildItemsSecurity(checkChildItemsSecurity);

      info.columnInfo = columns;
      info.collectionDescriptorInfo = descriptorState;
      return descriptorState;
    }


    /**
     * Create a column definition for the collection editor.
     */
    protected static CollectionPropertyColumnState createCollectionPropertyColumnState(int pType,
      String pPropertyName, String pDisplayName, String pSubPropertyName, String pColumnClass) {

      CollectionPropertyColumnState state = new CollectionPropertyColumnState();
      state.setPropertyName(pPropertyName);
      state.setDisplayName(pDisplayName);
      state.setType(pType);
      state.setSubPropertyName(pSubPropertyName);
      state.setColumnClass(pColumnClass);
      return state;
    }


    /**
     * Create a state object for one entry into the collection.
     * @param pColumnData Column information for the property.
     * @param pIndex Index into the value object for the element.
     * @param pValue The element object itself.
     * @param pKey If a map, the key for the object.
     * @return
     */
    protected Map createElementState(AssetEditorInfo pEditorInfo, String pPropertyName, List<CollectionPropertyColumnState> pColumnData,
      int pIndex, Object pValue, Object pKey) {

      Map state = new HashMap();

      int numColumns = pColumnData.size();
      for (int i=0; i<numColumns; i++) {
        CollectionPropertyColumnState column = pColumnData.get(i);
        String key;

        Object value;
        // Column types: 1 order (1-based), 2 map key, 3 id, 4 display name, 5 sub-property, 6
        // plain value. They must match the codes set in createCollectionPropertyDescriptorState.
        switch (column.getType()) {
        case 1: // order
          value = pIndex+1;
          break;
        case 2: // key
          value = pKey;
          break;
        case 3: // id
          value = ((RepositoryItem)pValue).getRepositoryId();
          break;
        case 4: // display name
          value = ((RepositoryItem)pValue).getItemDisplayName();
          break;
        case 5: // sub-property
          value = getSubPropertyColumnValue((RepositoryItem)pValue, column);
          // getSubPropertyColumnValue can return null. If it returns a date
          // type value, it must be a non-null value -- formatAccordingToLocale
          // doesn't work on null values
          if (value != null) {
            if ((value.getClass().equals(java.sql.Timestamp.class)) || (value.getClass().equals(java.sql.Date.class)) ||
               (value.getClass().equals(java.util.Date.class))) {
              if (value.getClass().equals(java.sql.Timestamp.class)) {
                Timestamp timeStampValue = (Timestamp)value;
                value = formatAccordingToLocale(timeStampValue).toString();
              } else if (value.getClass().equals(java.sql.Date.class))  {
                Date sqlDate = (Date)value;
                Timestamp timeStampValue = new Timestamp(sqlDate.getTime());
                value = formatAccordingToLocale(timeStampValue).toString();
              } else if (value.getClass().equals(java.util.Date.class)) {
                java.util.Date utilDate = (java.util.Date)value;
                Timestamp timeStampValue = new Timestamp(utilDate.getTime());
                value = formatAccordingToLocale(timeStampValue).toString();
              }
            } else if (value.getClass().equals(TreeSet.class)) {
              // for reference collections, the values get sorted,
              // so in the case of read-only attributes, need to truncate
              // the TreeSet into a String.  This is a hack and would 
              // require a better solution.
              try {
                RepositoryItemDescriptor itemDescriptor = ServiceUtils.getItemDescriptor(pEditorInfo.getAssetContainerPath(), pEditorInfo.getAssetType());
                if (SecurityUtils.isReadonlyPropertyByAttributesOnly(itemDescriptor, pPropertyName)) {
                  Iterator<Object> iter = ((TreeSet)value).iterator();
                  String stringVal = "";
                  String separator = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.values.separator", ServletUtil.getCurrentRequest());
                  while (iter.hasNext()) {
                    if (stringVal.length() > 0) {
                      stringVal += (separator + " ");
                    }
                    stringVal += iter.next().toString();
                  }
                  value = stringVal;
                }
              } catch (RepositoryException re) {
                if (isLoggingError())
                  logError(re);
              }
            }
          }
          break;
        case 6: // property value
          value = getPropertyColumnValue(pEditorInfo, pPropertyName, pValue, column);
        	// reformat the date
          if (value != null) {
            if ((value.getClass().equals(java.sql.Timestamp.class)) || (value.getClass().equals(java.sql.Date.class)) ||
               (value.getClass().equals(java.util.Date.class))) {
                String dateFormatStr = ((SimpleDateFormat)DateFormat.
                  getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, ServletUtil.getUserLocale())).toPattern();
                SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatStr, ServletUtil.getUserLocale());
                value = dateFormat.format(value).toString();
            }
          }
          break;
        default:
          throw new RuntimeException("Unknown column type " + column.getType());
        }
        // Sub-property columns are keyed by their full dotted path, so two columns on the same
        // top-level property don't collide.
        key = column.getSubPropertyName();
        if (key == null)
         key = column.getPropertyName();

        state.put(key,value);
      }
      
      // add the programmatic url of the asset being edited if available
      try {
        if(pValue instanceof RepositoryItem) {
          String uri = AssetUtils.createAssetURI(pValue);
          state.put("uri", uri);
        }
      }
      catch (Exception e) {
           // ignore this since optional
      }
      return state;
    }
    
    private String formatAccordingToLocale (Timestamp pDate) {
      DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
      // The locale tools component is looked up on every call through the current request, so this
      // requires an active request.
      LocaleTools localeTools = (LocaleTools) request.resolveName("/atg/core/i18n/LocaleTools");
      
      String datePattern =
        (String) localeTools.getUserFormattingLocaleHelper().getDateTimePatterns().
                      get("shortWith4DigitYear");
  
      DateFormat dateFormat = new SimpleDateFormat(datePattern, ServletUtil.getUserLocale());
      return dateFormat.format(pDate);

    }

    /**
     * Get a sub-property value for the given column definition and the asset item.
     * Base this on the ItemMapping in the view mapping, not the repository item.
     */
    protected Object getSubPropertyColumnValue(RepositoryItem pItem,
      CollectionPropertyColumnState pColumnState) {

      String propertyName = pColumnState.getSubPropertyName();
      try {
        return ServiceUtils.getPropertyValue(pItem, propertyName);
      } catch (Exception e) {
        e.printStackTrace();
        return null;
      }
    }
    
    /**
     * Get a property value for a collection of references.
     * Check if the descriptorstate is readOnly state. If it is, then
     * get original property value and then get the stringID value by making a call to
     * getPropertyValue method
     */
  protected Object getPropertyColumnValue(AssetEditorInfo pEditorInfo,
      String pPropertyName, Object pValue,
      CollectionPropertyColumnState pColumnState)
  {
    Object objvalue = pValue;
    CollectionPropertyServiceInfo info = (CollectionPropertyServiceInfo) pEditorInfo
      .getAssetPropertyServiceData().get(pPropertyName);
    CollectionPropertyDescriptorState descState = info.collectionDescriptorInfo;
    if (descState.getReadOnly())
    {
      RepositoryItem item = (RepositoryItem) pEditorInfo.getAssetWrapper()
        .getAsset();
      try
      {
        objvalue = ServiceUtils.convertStringIdPropertyValueToDisplayName(pValue, item, pPropertyName);
      }
      catch (RepositoryException re)
      {
        if (isLoggingError())
        {
          logError("Exception occured while trying to get propertyColumnValue" + re);
        }
      }
    }
    return objvalue;
  }
    


    /**
     * Attempts to pull the value from the MappedPropertyView first, then fall back
     * on the ComponentMapping.
     * @param pAttrName
     * @return
     */
    protected String getAttributeFromPropertyView(MappedPropertyView pView, String pAttrName) {

      if (pView == null)
        return null;

      String attribValue = (String)pView.getAttributes().get(pAttrName);
      if (attribValue == null) {
        attribValue = (String)pView.getComponentAttributes().get(pAttrName);
      }
      return attribValue;
    }


    /**
     * Attempts to pull the key from the MappedPropertyView's resourceBundle and return.
     * If not found, fall back to the MappedPropertyView's attribute value. If still
     * not found, return the actual attribute value.
     * Similar to getAttributeFromPropertyView but is for localized attributes.
     * @param pView
     * @param pAttrName
     * @return
     */
    protected String getLocalizedAttributeValue(MappedPropertyView pView, String pAttrName, String pDefaultValue) {

      if (pView == null)
        return null;

      String resourceBundle = getAttributeFromPropertyView(pView, RESOURCE_BUNDLE_ATTR);
      String resourceKey = getAttributeFromPropertyView(pView, pAttrName + KEY_SUFFIX);
      String attrib = getAttributeFromPropertyView(pView, pAttrName);

      // Get it from the resource bundle if the bundle is defined and key is defined
      // Otherwise, get it from the attribute.
      if (resourceBundle != null && resourceKey != null) {
        try {
          ResourceBundle b = ResourceUtils.getBundle(resourceBundle, ServletUtil.getUserLocale());
          return b.getString(resourceKey);
        } catch (MissingResourceException mre) {
          mre.printStackTrace();
          return pDefaultValue;
        }
      } else if (attrib != null) {
        return attrib;
      } else
        return pDefaultValue;
    }


    /**
     * Create a state object for the given property (the collection property)
     * in the given asset for the given index range.  If the property
     * data structures aren't initialized yet, this method will fetch the
     * list and the information.
     */
    public List<Map> getCollectionPropertyPage(AssetEditorInfo pEditorInfo,
      String pPropertyName, int pIndex) {

      CollectionPropertyServiceInfo info =
        (CollectionPropertyServiceInfo)pEditorInfo.getAssetPropertyServiceData().get(pPropertyName);
      if (info == null) {
        String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.noCachedProperty",
            ServletUtil.getCurrentRequest());
        pEditorInfo.getAssetService().addError(error);
        return null;
      }
      return getCollectionPropertyValues(pEditorInfo, pPropertyName, info, pIndex, info.pageSize);
    }


    /**
     * Create a state object for the given property (the collection property)
     * in the given asset for the given index.  If the property
     * data structures aren't initialized yet, this method will fetch the
     * list and the information.
     */
    public Map getCollectionPropertyValue(AssetEditorInfo pEditorInfo,
        String pPropertyName, int pIndex) {

      CollectionPropertyServiceInfo info =
        (CollectionPropertyServiceInfo)pEditorInfo.getAssetPropertyServiceData().get(pPropertyName);
      if (info == null) {
        String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.noCachedProperty",
            ServletUtil.getCurrentRequest());
        pEditorInfo.getAssetService().addError(error);
        return null;
      }
      List<Map> values = getCollectionPropertyValues(pEditorInfo, pPropertyName, info, pIndex, 1);
      return (values == null) ? null : values.get(0);
    }


    /**
     * Create a state object for the given property (the collection property)
     * in the given asset for the given index.  If the property
     * data structures aren't initialized yet, this method will fetch the
     * list and the information.
     */
    protected List<Map> getCollectionPropertyValues(AssetEditorInfo pEditorInfo,
      String pPropertyName,
        CollectionPropertyServiceInfo pInfo, int pIndex, int pMaxValues) {

      // All reads and edits of a collection property's cached values lock on its service info
      // object, so paging, add, remove, reorder and update never see a list and its map keys out
      // of step with each other.
      synchronized (pInfo) {
        List value = pInfo.propertyValue;
        if (value == null) {
          // the collection wasn't loaded properly
          String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.nullPropertyNoData",
              ServletUtil.getCurrentRequest());
          pEditorInfo.getAssetService().addError(error);
          return null;
        }

        // check index
        int length = value.size();
        // A negative index is not caught here. Callers pass 0, a page start or an index they have
        // already checked.
        if (pIndex >= length) {
          String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.indexOutOfBounds",
              ServletUtil.getCurrentRequest());
          pEditorInfo.getAssetService().addError(error);
          return null;
        }
        // Clamps the page to the end of the list. For example, a list of 250 with index 200 and
        // page size 100 gives an end of 250, so 50 elements are returned.
        int endIndexPlus1 = Math.min(pIndex + pMaxValues, length);
        int numValues = endIndexPlus1 - pIndex;

        List<Map> result = new ArrayList();
        for (int i=0; i<numValues; i++) {
          int index = pIndex + i;
          // For maps, mapKeys runs in parallel with propertyValue, so the key for element i is
          // mapKeys[i]. Every edit below keeps the two lists the same length.
          Object key = (pInfo.mapKeys != null) ? pInfo.mapKeys.get(index) : null;
          result.add(createElementState(pEditorInfo, pPropertyName, pInfo.columnInfo, index,value.get(index), key));
        }
        checkListErrors(value);
        return result;
      }
    }

    /**
     * Remove the element at the given value in the given collection
     * property in the given asset.
     */
    public CollectionEditorReturnState removeCollectionPropertyValue(
      AssetEditorInfo pEditorInfo, String pPropertyName,
      int pIndex, int pFirstVisibleIndex, int pNumVisibleRows) {

      CollectionPropertyServiceInfo info =
          (CollectionPropertyServiceInfo)pEditorInfo.getAssetPropertyServiceData().get(pPropertyName);
        if (info == null || info.propertyValue == null) {
          String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.noCachedProperty",
              ServletUtil.getCurrentRequest());
          pEditorInfo.getAssetService().addError(error);
          return null;
        }

      synchronized (info) {
        List value = info.propertyValue;

        // check index
        int length = value.size();
        // Unlike add, the index must point at an existing element.
        if (pIndex < 0 || pIndex >= length) {
          String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.indexOutOfBounds",
              ServletUtil.getCurrentRequest());
          pEditorInfo.getAssetService().addError(error);
          return null;
        }

        // check security of the item
        boolean checkChildItemsSecurity = info.collectionDescriptorInfo.getCheckChildItemsSecurity();

        try {
          if (checkChildItemsSecurity) {
            Object obj = value.get(pIndex);
            if (obj instanceof RepositoryItem) {
              String uri = AssetUtils.createAssetURI(obj);
              AssetWrapper aw = ServiceUtils.getAsset(uri);
              // If the child asset cannot be resolved, removal is refused the same way as for a
              // read-only child.
              if (aw == null || SecurityUtils.isReadonlyAsset(aw)) {
                String noAccessMsg =
                  AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.noAccess",
                          1, ServletUtil.getCurrentRequest());
                pEditorInfo.getAssetService().addError(noAccessMsg);
                return null;
              }
            }
          }
        } catch (AssetResolverException are) {
          // eat it
        }

        info.isModified = true;
        value.remove(pIndex);
        if (info.mapKeys != null)
          info.mapKeys.remove(pIndex);
        checkListErrors(value);

        if (info.collectionDescriptorInfo.getIsList())
          return determineCollectionReturnInfo(pEditorInfo, pPropertyName, info,
            pFirstVisibleIndex, pNumVisibleRows, false);
        else
          return null;
      }
    }


    /**
     * Insert the given value into the relevant property array at the given index.
     * Note that null values should only be allowed in Lists and Maps.
     */
    public CollectionEditorReturnState addCollectionPropertyValue(
      AssetEditorInfo pEditorInfo, String pPropertyName,
      int pIndex, String pMapKey, Object pValue, boolean pIsCreate,
      int pFirstVisibleIndex, int pNumVisibleRows) {

      CollectionPropertyServiceInfo info =
        (CollectionPropertyServiceInfo)pEditorInfo.getAssetPropertyServiceData().get(pPropertyName);
      if (info == null || info.propertyValue == null) {
        String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.noCachedProperty",
            ServletUtil.getCurrentRequest());
        pEditorInfo.getAssetService().addError(error);
        return null;
      }

      synchronized (info) {
        int length = (info.propertyValue != null) ? info.propertyValue.size() : 0;

        if (pIndex < 0 || pIndex > length) {
          String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.indexOutOfBounds",
              ServletUtil.getCurrentRequest());
          pEditorInfo.getAssetService().addError(error);
          return null;
        }

        // Duplicates are always rejected for a set of references. For a list or map of references,
        // they are rejected only when the descriptor prohibits duplicates. Non-reference
        // collections never block duplicates here.
        boolean prohibitDuplicates =
          info.collectionDescriptorInfo instanceof ReferenceCollectionPropertyDescriptorState &&
          (info.collectionDescriptorInfo.getProhibitDuplicates() &&
          (info.collectionDescriptorInfo.getIsList() || info.collectionDescriptorInfo.getIsMap()) ||
           info.collectionDescriptorInfo.getIsSet());
        List value = info.propertyValue;
        List valuesToAdd = null;
        if (pValue != null && pValue.getClass().isArray()) {
          Object[] valueArray = (Object[]) pValue;
          valuesToAdd = new ArrayList(valueArray.length);
          for (int i=0; i<valueArray.length; i++) {
            valuesToAdd.add(valueArray[i]);
          }
        } else {
          valuesToAdd = new ArrayList();
          valuesToAdd.add(pValue);
        }

        // check security of the item
        if (info.collectionDescriptorInfo.getCheckChildItemsSecurity() &&
          info.collectionDescriptorInfo instanceof ReferenceCollectionPropertyDescriptorState)
        {
          // ensure user has write access
          int nonWritableItemCount = 0;
          for (int j = 0; j<valuesToAdd.size(); j++) {
            Object valueToAdd = valuesToAdd.get(j);

            // check write access
            AssetWrapper asset = null;
            try {
              asset = ServiceUtils.getAsset((String)valueToAdd);
            } catch (AssetResolverException e) {
              // passing null to the next if block will cause the exception to be reported.
            }
            if (asset == null) {
              String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.unableToResolveAsset",
                ServletUtil.getCurrentRequest());
              pEditorInfo.getAssetService().addError(error);
              return null;
            }
            // The URIs are replaced with the resolved items, so the insert loop below won't
            // resolve them again.
            valuesToAdd.set(j, asset.getAsset());
            if (SecurityUtils.isReadonlyAsset(asset))
              nonWritableItemCount++;
          }
          if (nonWritableItemCount > 0) {
            String noAccessMsg =
              AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.noAccess",
                nonWritableItemCount, ServletUtil.getCurrentRequest());
            pEditorInfo.getAssetService().addError(noAccessMsg);
            return null;
          }
        }

        boolean oldModified = info.isModified;
        info.isModified = true;

        List duplicateValues = new ArrayList();
        for (int i=0; i<valuesToAdd.size(); i++) {
          Object valueToAdd = valuesToAdd.get(i);

          // resolve the asset if we have a reference property and
          // we don't have an actual reference object
          if (valueToAdd instanceof String &&
            info.collectionDescriptorInfo instanceof ReferenceCollectionPropertyDescriptorState) {

            AssetWrapper asset = null;
            try {
              asset = ServiceUtils.getAsset((String)valueToAdd);
            } catch (AssetResolverException e) {
              // passing null to the next if block will cause the exception to be reported.
            }
            if (asset == null) {
              String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.unableToResolveAsset",
                ServletUtil.getCurrentRequest());
              pEditorInfo.getAssetService().addError(error);
              return null;
            }
            valueToAdd = asset.getAsset();
          }
          if (valueToAdd instanceof RepositoryItem) {
            try {
              valueToAdd = ServiceUtils.getUnwrappedRepositoryItem((RepositoryItem)valueToAdd);
            } catch (RepositoryException re) {
              // ignore this exception since we will simply use the RepositoryItem
            }
          }

          // A null or blank value is always inserted as null, even when duplicates are prohibited.
          // Null entries are rejected later, when the update is built, if the property disallows
          // nulls.
          if (valueToAdd == null || (valueToAdd instanceof String && ((String)valueToAdd).trim().isEmpty())) {
            value.add(pIndex + i - duplicateValues.size(), null);
          } else if (prohibitDuplicates && value.contains(valueToAdd)) {
            duplicateValues.add(valueToAdd);
            continue;
          } else {
            // Skipped duplicates leave no gap. Each later value, null or map key moves back by the
            // number skipped so far. For example, inserting A, dup, B at index 5 puts A at 5 and B at 6.
            value.add(pIndex + i - duplicateValues.size(), valueToAdd);
          }

          if (info.collectionDescriptorInfo.getIsMap()) {
            if (info.mapKeys == null) {
              info.mapKeys = new ArrayList<String>();
            }
            if (valuesToAdd.size() == 1 && pMapKey != null && !pMapKey.trim().isEmpty())
              info.mapKeys.add(pIndex + i - duplicateValues.size(), pMapKey);
            else
              info.mapKeys.add(pIndex + i - duplicateValues.size(), null);
          }
        }

        if (prohibitDuplicates && !duplicateValues.isEmpty()) {
          int numAdded = valuesToAdd.size() - duplicateValues.size();
          String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.duplicateAddMulti",
            duplicateValues.size(), ServletUtil.getCurrentRequest());
          pEditorInfo.getAssetService().addInformationMessage(null, error);
          // If every value was a duplicate, nothing changed, so the earlier modified flag is
          // restored and the property is not marked dirty.
          if (numAdded == 0) {
            info.isModified = oldModified;
            return null;
          }
        }

        checkListErrors(value);

        if (info.collectionDescriptorInfo.getIsList())
          return determineCollectionReturnInfo(pEditorInfo, pPropertyName, info,
            pFirstVisibleIndex, pNumVisibleRows, false);
        else {
          // For sets and maps, only the rows just added are returned. The count leaves out the
          // skipped duplicates.
          List<Map> addedItems = getCollectionPropertyValues(pEditorInfo, pPropertyName, info, pIndex,
            valuesToAdd.size() - duplicateValues.size());
          CollectionEditorReturnState returnState= new CollectionEditorReturnState();
          returnState.setCollectionItems(addedItems);
          return returnState;
        }
      }
    }


    /**
     * Update the given property (collection) at the given index, replacing
     * the existing value.  Note that
     * null values should only be allowed in Lists and Maps.
     */
    public List<Map> updateCollectionPropertyValue(AssetEditorInfo pEditorInfo,
      String pPropertyName, int pIndex, String pMapKey, Object pValue) {

      CollectionPropertyServiceInfo info =
        (CollectionPropertyServiceInfo)pEditorInfo.getAssetPropertyServiceData().get(pPropertyName);
      if (info == null || info.propertyValue == null) {
        String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.noCachedProperty",
            ServletUtil.getCurrentRequest());
        pEditorInfo.getAssetService().addError(error);
        return null;
      }

      synchronized (info) {
        List value = info.propertyValue;
        int length = (value != null) ? value.size() : 0;

        if (pIndex < 0 || pIndex >= length) {
          String error = AssetManagerResources.format(
            "RepositoryAssetPropertyServiceImpl.error.indexOutOfBounds", ServletUtil.getCurrentRequest());
          pEditorInfo.getAssetService().addError(error);
          return null;
        }

        if (pValue instanceof String && info.collectionDescriptorInfo instanceof ReferenceCollectionPropertyDescriptorState) {
          AssetWrapper asset = null;
          try {
            asset = ServiceUtils.getAsset((String)pValue);
          } catch (AssetResolverException e) {
            // passing null to the next if block will cause the exception to be reported.
          }
          if (asset == null) {
            String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.unableToResolveAsset",
              ServletUtil.getCurrentRequest());
            pEditorInfo.getAssetService().addError(error);
            return null;
          }
          pValue = asset.getAsset();
        }

        if ((info.collectionDescriptorInfo instanceof ReferenceCollectionPropertyDescriptorState &&
          (info.collectionDescriptorInfo.getProhibitDuplicates() &&
            (info.collectionDescriptorInfo.getIsList() || info.collectionDescriptorInfo.getIsMap()) ||
          info.collectionDescriptorInfo.getIsSet())) &&
          pValue != null && value.contains(pValue) &&
           !pValue.equals(value.get(pIndex)))
        {
          String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.duplicateAdd",
            (pValue instanceof RepositoryItem) ? ((RepositoryItem)pValue).getRepositoryId() : pValue.toString(),
            value.indexOf(pValue), pIndex, ServletUtil.getCurrentRequest());
          String propDisplayName = null;
          try {
            propDisplayName = ServiceUtils.getPropertyDisplayName(
              pEditorInfo.getAssetContainerPath(), pEditorInfo.getAssetType(), pPropertyName);
          } catch (RepositoryException re) {
            // ignore
          }
          pEditorInfo.getAssetService().addError(pPropertyName, propDisplayName, error);
          return null;
        }

        info.isModified = true;
        if (pValue == null || (pValue instanceof String && ((String)pValue).trim().isEmpty())) {
          value.set(pIndex, null);
        } else {
          value.set(pIndex, pValue);
        }
        if (info.collectionDescriptorInfo.getIsMap()) {
          if (info.mapKeys == null) {
            info.mapKeys = new ArrayList<String>();
          }
          if (pMapKey != null && !pMapKey.trim().isEmpty())
            info.mapKeys.set(pIndex, pMapKey);
          else
            info.mapKeys.set(pIndex, null);
        }

        checkListErrors(value);

        return getCollectionPropertyValues(pEditorInfo,
          pPropertyName, info, pIndex, 1);
      }
    }

    /**
     * Re-order the elements in the given property (collection).
     * @param pEncodedIndices Index encoding of "from:to" pairs separated by commas.
     * @param pFirstVisibleIndex The index of the first visible item.
     * @param pNumVisibleRows The number of items that are visible.
     */
    public CollectionEditorReturnState reorderCollectionPropertyValues(AssetEditorInfo pEditorInfo,
      String pPropertyName, String pEncodedIndices, int pFirstVisibleIndex, int pNumVisibleRows) {

      CollectionPropertyServiceInfo info =
        (CollectionPropertyServiceInfo)pEditorInfo.getAssetPropertyServiceData().get(pPropertyName);
      if (info == null || info.propertyValue == null) {
        String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.noCachedProperty",
            ServletUtil.getCurrentRequest());
        pEditorInfo.getAssetService().addError(error);
        return null;
      }

      synchronized (info) {
        List value = info.propertyValue;

        // check the validity of the index string
        StringTokenizer indexTokenizer = new StringTokenizer(pEncodedIndices, ":,");
        int i = 0;
        while (indexTokenizer.hasMoreTokens()) {
          String indexStr = indexTokenizer.nextToken().trim();
          try {
            int index = Integer.parseInt(indexStr);
            boolean indexError = false;
            // Tokens alternate "from", "to". "from" indexes must already exist in the list, while
            // "to" indexes are checked only for being non-negative.
            if (i % 2 == 0) {
              if (index < 0 || index >= value.size())
                indexError = true;
            } else {
              if (index < 0)
                indexError = true;
            }
            if (indexError) {
              String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.indexOutOfBounds",
                  ServletUtil.getCurrentRequest());
              pEditorInfo.getAssetService().addError(error);
              return null;
            }
          } catch (NumberFormatException exc) {
            String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.invalidIndexString",
                ServletUtil.getCurrentRequest());
            pEditorInfo.getAssetService().addError(error);
            return null;
          }
          i++;
        }

        info.isModified = true;

        CollectionUtils.reorderList(pEncodedIndices, info.propertyValue, this);
        checkListErrors(value);

        return determineCollectionReturnInfo(pEditorInfo, pPropertyName, info,
          pFirstVisibleIndex, pNumVisibleRows, true);

      }
    }


    /*
     * Clears all values in the given list, set, or map collection.
     * @param pEditorInfo Information on this asset.
     */
    public void clearCollectionPropertyValues(AssetEditorInfo pEditorInfo,
      String pPropertyName) {

      CollectionPropertyServiceInfo info =
        (CollectionPropertyServiceInfo)pEditorInfo.getAssetPropertyServiceData().get(pPropertyName);
      if (info == null || info.propertyValue == null) {
        String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.noCachedProperty",
            ServletUtil.getCurrentRequest());
        pEditorInfo.getAssetService().addError(error);
        return;
      }

      // check security.  Note that this context doesn't support granting update
      // rights for read-only types, only deletion.  This method will only
      // clear the collection if the user has full capability to the depeondent items,
      // read-write or delete.  If they have read-write, we can disassociate the property
      // without issue.  If the user has delete, it will delete the items without issue.
      boolean checkChildItemsSecurity = info.collectionDescriptorInfo.getCheckChildItemsSecurity();
      if (checkChildItemsSecurity) {
        try {
          RepositoryItemDescriptor itemDescriptor = ServiceUtils.getItemDescriptor(
            pEditorInfo.getAssetContainerPath(), pEditorInfo.getAssetType(), false);
          RepositoryPropertyDescriptor propDesc = (itemDescriptor != null) ?
            (RepositoryPropertyDescriptor)itemDescriptor.getPropertyDescriptor(pPropertyName) : null;
          RepositoryItemDescriptor compDesc = (propDesc != null && propDesc.isMultiValued()) ?
            propDesc.getComponentItemDescriptor() : null;
          if (SecurityUtils.isReadonlyType(compDesc))
            {
              String noAccessMsg =
                AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.noAccessToItems",
                              ServletUtil.getCurrentRequest());
              pEditorInfo.getAssetService().addError(noAccessMsg);
              return;
            }
        } catch (RepositoryException re) {
          re.printStackTrace();
        }

        // The descriptor-level type check above runs first. When individual checking is on, the
        // whole mirror list is loaded so that every referenced item can be checked for write
        // access before anything is cleared.
        if (mCheckIndividualChildItemSecurity && info.propertyValue instanceof PropertyMirrorList) {
          // if individual child item security needs to be re-checked, need to loop through
          // all the elements.  We did a component type check above but we need to loop
          // through all the elements

          PropertyMirrorList valuesToCheck = (PropertyMirrorList) info.propertyValue;
          valuesToCheck.loadFullList();

          for (int i = 0; i < valuesToCheck.size(); i++) {
              try {
                Object listObj = valuesToCheck.get(i);
                if( !(listObj instanceof RepositoryItem))
                  continue;

                String uri = AssetUtils.createAssetURI(listObj);
                AssetWrapper aw = ServiceUtils.getAsset(uri);
                if(SecurityUtils.isReadonlyAsset(aw)) {
                  String noAccessMsg =
                    AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.noAccessToItems",
                                  ServletUtil.getCurrentRequest());
                  pEditorInfo.getAssetService().addError(noAccessMsg);
                  return;
                }
              } catch (AssetResolverException are) {
                are.printStackTrace();
              }
          }
        }
      }

      // The clear happens only after all security checks pass, so a refused clear leaves the
      // cached values untouched.
      synchronized (info) {
        List values = info.propertyValue;

        values.clear();
        if(info.collectionDescriptorInfo.getIsMap()) {
          List keys = info.mapKeys;
          if(keys != null) {
            keys.clear();
          }
        }
        info.isModified = true;
      }
    }


    /**
     * Check the list to see if it's an instace of PropertyMirrorList
     * and if there are errors.
     */
    public void checkListErrors(Object pValue) {
      if (pValue instanceof PropertyMirrorList) {
        PropertyMirrorList mirrorList = (PropertyMirrorList)pValue;
        if (mirrorList.hasErrors()) {
          if (isLoggingError()) {
            List errors = mirrorList.getErrors();
            for (int i=0; i<errors.size(); i++) {
              if (errors.get(i) instanceof Exception &&
                !(errors.get(i) instanceof UnsupportedFeatureException)) {
                logError((Exception)errors.get(i));
              }
              if (errors.get(i) instanceof String) {
                logError((String)errors.get(i));
              }
            }
          }
          mirrorList.clearErrors();
        }
      }
    }

    /**
     * Determine what the collection return value should be.  It'll be either
     * the entire collection (if it's small), the list page that the given
     * range is on, or the two pages this range falls across.
     */
    protected CollectionEditorReturnState determineCollectionReturnInfo(AssetEditorInfo pEditorInfo, String pPropertyName,
      CollectionPropertyServiceInfo pCollectionInfo, int pFirstVisibleIndex, int pNumVisibleRows, boolean pReturnFirstPage) {

      CollectionEditorReturnState returnState = new CollectionEditorReturnState();
      List collection = pCollectionInfo.propertyValue;
      int length = collection.size();
      returnState.setLength(length);
      if (length == 0)
        return returnState;

      int firstVisibleIndex = pFirstVisibleIndex;
      int lastVisibleIndex = pFirstVisibleIndex + pNumVisibleRows - 1;

      // see if the currently visible indexes are out of range.
      // this will happen if a collection got shorter as a result of this action.
      // adjust accordingly.
      if (lastVisibleIndex >= length) {
        lastVisibleIndex = length-1;
        // When the list has shrunk below the visible window, the window is pinned to the end. For
        // example, with 10 rows visible and a new length of 7, the window becomes 0..6.
        firstVisibleIndex = length - pNumVisibleRows;
        if (firstVisibleIndex < 0)
          firstVisibleIndex = 0;
      }

      if (firstVisibleIndex >= 0 && firstVisibleIndex < length &&
        lastVisibleIndex >= 0 && lastVisibleIndex < length) {

        int pageSize = pCollectionInfo.pageSize;
        int firstPage = firstVisibleIndex / pageSize;
        int lastPage = lastVisibleIndex / pageSize;
        int startIndex = firstPage * pageSize;
        // A window that crosses a page boundary returns two pages starting at the first one. For
        // example, rows 95..104 with a page size of 100 return indexes 0..199.
        int numItems = (lastPage > firstPage) ? (pageSize * 2) : pageSize;
        List<Map> items = getCollectionPropertyValues(pEditorInfo, pPropertyName, pCollectionInfo, startIndex, numItems);

        // populate state object
        returnState.setStartIndex(startIndex);
        returnState.setCollectionItems(items);

        // add the first page if necessary and requested
        if (pReturnFirstPage && firstPage != 0) {
          List<Map> firstPageItems = getCollectionPropertyValues(pEditorInfo, pPropertyName, pCollectionInfo, 0, pageSize);
          returnState.setFirstPageItems(firstPageItems);
        }

        return returnState;

      } else {
        String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.indexOutOfBounds",
            ServletUtil.getCurrentRequest());
        pEditorInfo.getAssetService().addError(error);
        return returnState;
      }
    }


    /**
     * Update the given property in the given asset for the update object.
     * The operation was validated earlier, so it can be performed directly now.
     */
    public void applyPropertyUpdate(AssetEditorInfo pEditorInfo, PropertyUpdate pUpdate) {
      // get correct item to write to
      Object asset = getAssetForUpdate(pEditorInfo);

      if (asset instanceof MutableRepositoryItem) {
        applyItemPropertyUpdate(pEditorInfo, (MutableRepositoryItem)asset, pUpdate);
      }
    }


    /**
     * Update the given property in the given repository item for the update object.
     * The operation was validated earlier, so it can be performed directly now.
     */
    protected void applyItemPropertyUpdate(
      AssetEditorInfo pEditorInfo,
      MutableRepositoryItem pItem, PropertyUpdate pUpdate) {

      String name = pUpdate.getPropertyName();

      // The id is set when the item is created, so updates to it are ignored here and in
      // validation.
      if ("$id".equals(name)) {
        // this is a no-op, the prop is added at the time of creation
        return;
      }

      String displayName = null;
      DynamicPropertyDescriptor desc;
      try {
        desc = pItem.getItemDescriptor().getPropertyDescriptor(name);
        if (desc != null) {
          displayName = desc.getDisplayName();
        }
      } catch (RepositoryException e) {
        String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.repositoryPropertyException",
          ServletUtil.getCurrentRequest());
        pEditorInfo.getAssetService().addError(name, displayName, error);
        if (isLoggingError()) {
            logError("error updating proprety " + name);
        }
        return;
      }

      // add property change to ALM context to record in revision history
      try {
        String childAssetURI = AssetUtils.createAssetURI(pItem);
        pEditorInfo.getAssetService().addPropertyChanged(childAssetURI, name);
      } catch (AssetResolverException are) {
        String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.unableToResolveAsset",
          ServletUtil.getCurrentRequest());
        pEditorInfo.getAssetService().addError(name, displayName, error);
        if (isLoggingError()) {
          logError("Exception occured while trying to resolve the asset" + are);
        }
      }

      // determine if we have a direct reference property,
      // a collection property, or a regular property
      RepositoryItemDescriptor refDesc = null;
      boolean isMultiValued = false;
      if (desc instanceof RepositoryPropertyDescriptor) {
        RepositoryPropertyDescriptor rpd = (RepositoryPropertyDescriptor)desc;
        refDesc = rpd.getPropertyItemDescriptor();
        isMultiValued = rpd.isMultiValued();
      if (isMultiValued) {
          refDesc = rpd.getComponentItemDescriptor();
      }
      }

      if (isLoggingDebug())
        logDebug("updating " + name + " multi? " + isMultiValued);

      if (isMultiValued) {
        // update list, map, or set valued property
        setCollectionPropertyUpdateValue(pEditorInfo, pItem, pUpdate, false);

      } else {

        // validate the value and add it to the update table
        // single-valued reference
        Object value = pUpdate.getPropertyValue();
        // A null or empty value clears the property, except on append or prepend, where it is
        // ignored.
        if (value == null || (value instanceof String && ((String)value).length() == 0)) {
          // just jam the value into the property
          if (pUpdate.getAppend() || pUpdate.getPrepend()) {
            // ignore if appending/prepending a null value
          } else
            pItem.setPropertyValue(name, null);
        } else if (refDesc != null) {
          // value could be a String or RepositoryItem so handle as
          // an absolute URI path.
          if (value instanceof String) {
            try {
              if (StringUtils.isBlank((String)value)) {
                // just jam the value into the property
                pItem.setPropertyValue(name, null);
              } else {
                AssetWrapper assetWrapper = AssetUtils.getAssetResolver().resolveAsset((String)value);
                RepositoryItem ri = (RepositoryItem)assetWrapper.getAsset();
                ri.getRepository();

                AssetWrapper parentAssetWrapper = pEditorInfo.getAssetWrapper();
                RepositoryItem parentItem = (RepositoryItem)parentAssetWrapper.getAsset();
                Repository parentRepository = parentItem.getRepository();

                RepositoryItem referencedItem = (RepositoryItem)assetWrapper.getAsset();
                // Only a secured parent repository keeps the secured wrapper; any other repository
                // gets the raw item.
                if (!(parentRepository instanceof GenericSecuredRepository)) {
                  referencedItem = ServiceUtils.getUnwrappedRepositoryItem(referencedItem);
                }

                pItem.setPropertyValue(name, referencedItem);
              }
            } catch (AssetResolverException are) {
              String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.unableToResolveAsset",
                  ServletUtil.getCurrentRequest());
              pEditorInfo.getAssetService().addError(name, displayName, error);
              if (isLoggingError()) {
                logError("Exception occured while trying to resolve the asset:" + value, are);
              }
            }
            catch (Exception e) {
              String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.repositoryPropertyException",
                  ServletUtil.getCurrentRequest());
              pEditorInfo.getAssetService().addError(name, displayName, error);
              if (isLoggingError()) {
                logError(e);
              }
            }
          }
        } else {

          // simple property.  convert input to proper class
          Class cl = desc.getPropertyType();

          // before doing anything else, check for byte[] case.  This will only be set
          // if uploading a file.
          if (cl.equals(byte[].class)) {
            FileUploadPropertyServiceInfo info =
              (FileUploadPropertyServiceInfo)pEditorInfo.getAssetPropertyServiceData().get(desc.getName());
            UploadedFile uploadedFile = info.getUploadedFile();
            try {
              pItem.setPropertyValue(name, uploadedFile.toByteArray());
            } catch (IOException ioe) {
              String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.repositoryPropertyException",
                ServletUtil.getCurrentRequest());
              pEditorInfo.getAssetService().addError(name, displayName, error);
            }
          } else if (cl.equals(String.class) && (pUpdate.getAppend() || pUpdate.getPrepend())) {
            String oldValue = (String)pItem.getPropertyValue(name);
            String newValue = (String)value;

            if (oldValue != null) {
              if (pUpdate.getAppend()) {
                // Append puts old+new, prepend new+old. If there is no old value, the new value is
                // stored as is.
                newValue = oldValue.concat(newValue);
              } else {
                newValue = newValue.concat(oldValue);
              }
            }
            pItem.setPropertyValue(name, newValue);
          } else {

            // simple property.  convert input to proper class
            Object convertedValue = null;
            try {
              convertedValue = convertValue(value, desc.getPropertyType());
              if (isLoggingDebug()) {
                logDebug("Obj: setPropertyValue " + convertedValue);
              }
            } catch (IllegalArgumentException iae) {
              // if the type couldn't be determined, we can't really do anything but log the error
              String typeName = getUserFriendlyTypeName(desc.getPropertyType());
              String errorMessage = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.typeConversion",
                typeName, ServletUtil.getCurrentRequest());
              pEditorInfo.getAssetService().addError(name, displayName, errorMessage);
            }

            // Runs even after a conversion error, so a value that fails to convert is stored as
            // null.
            pItem.setPropertyValue(name, convertedValue);
          }
        }
      }
    }



 /**
     * Get the value for a multi-valued (set, list, or map) property update
     * without setting it on the item.
     * @param pEditorInfo Information on the asset we're currently editing.
     * @param pItem The item being updated.
     * @param pUpdate The PropertyUpdate object used to do the update.
     * @return The converted collection value, or null if not valid.
     */
    protected Object getCollectionPropertyUpdateValue(AssetEditorInfo pEditorInfo, RepositoryItem pItem,
      PropertyUpdate pUpdate) {
      
      return setCollectionPropertyUpdateValue(pEditorInfo, pItem, pUpdate, true);
    }

    /**
     * Build the value for a multi-valued (set, list, or map) property update
     * from the cached collection values, and set it on the item unless
     * pCheckOnly is true.
     * @param pEditorInfo Information on the asset we're currently editing.
     * @param pItem The item being updated.
     * @param pUpdate The PropertyUpdate object used to do the update.
     * @param pCheckOnly If true, only validate and build the value.
     * @return The converted collection value, or null if not valid.
     */
    protected Object setCollectionPropertyUpdateValue(final AssetEditorInfo pEditorInfo, RepositoryItem pItem,
        PropertyUpdate pUpdate, boolean pCheckOnly) {
       
      TransactionDemarcation td = null;
      TransactionManager tm = ServiceUtils.getRepositoryTransactionManager(pItem.getRepository());
      try {
        td = new TransactionDemarcation();
        try {
          // Begins a transaction with demarcation mode 3 around reading and converting the
          // collection. If begin fails, td is null and the finally block skips end(), so the work
          // runs without its own demarcation.
          td.begin(tm, 3);
        }
        catch (TransactionDemarcationException exc) {
          td = null;
        }
             
        String name = pUpdate.getPropertyName();
  
        DynamicPropertyDescriptor desc;
        try {
          desc = pItem.getItemDescriptor().getPropertyDescriptor(name);
        } catch (RepositoryException e) {
        	if (isLoggingDebug())
    	        logDebug(e);
          String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.repositoryException",
            name, ServletUtil.getCurrentRequest());
          pEditorInfo.getAssetService().addError(error);
          return null;
        }
  
        // get descriptor for the property item descriptor - may be null
        String displayName = desc.getDisplayName();
        RepositoryItemDescriptor refDesc = null;
        if (desc instanceof RepositoryPropertyDescriptor)
        {
          RepositoryPropertyDescriptor rpd = (RepositoryPropertyDescriptor)
            desc;
          refDesc = rpd.getComponentItemDescriptor();
        }
  
        // force data in info object to load if necessary (this should always be loaded)
        CollectionPropertyServiceInfo info =
          (CollectionPropertyServiceInfo)pEditorInfo.getAssetPropertyServiceData().get(desc.getName());
        if (info == null || info.propertyValue == null || info.collectionDescriptorInfo == null)
        {
          String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.noCachedPropertyName",
            displayName, ServletUtil.getCurrentRequest());
          pEditorInfo.getAssetService().addError(error);
          if (isLoggingError()) {
            logError(error);
          }
          return null;
        }
        synchronized (info)
        {
          CollectionPropertyDescriptorState descState = info.collectionDescriptorInfo;
  
          // validate state info obtained from property descriptors.
          // if null, invalid type specified.
          // For repository properties, ensure that there aren't collections of
          // the basic value types. For these, we value the component type.
          Class compType = desc.getComponentPropertyType();
          Class type = desc.getPropertyType();
          String descType = descState.getType();
          if ((refDesc == null && (compType == null)) ||
            type == null || !type.getName().equals(descType)) {

            String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.typeMismatch",
              displayName, ServletUtil.getCurrentRequest());
            pEditorInfo.getAssetService().addError(error);
            if (isLoggingError()) {
              logError(error);
            }
            return null;
          }
  
  
          // A map is built by pairing mapKeys[i] with value i, so if the two lists differ in
          // length the update is refused.
          if (descState.getIsMap() && info.mapKeys.size() != info.propertyValue.size())
          {
            String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.mapKeyValueSizeMismatch",
              displayName, ServletUtil.getCurrentRequest());
            pEditorInfo.getAssetService().addError(name, displayName, error);
            if (isLoggingError()) {
              logError(error);
            }
            return null;
          }
  
          // if we have a mirror list, load full list if it isn't already
          if (info.propertyValue instanceof PropertyMirrorList) {
            ((PropertyMirrorList)info.propertyValue).loadFullList();
          }
  
          boolean removeNullValues = descState.getRemoveNullValues();
          boolean prohibitDuplicates = descState.getProhibitDuplicates();
  
          // validate the values
          List convertedValues = new ArrayList(info.propertyValue.size());
          for (int i = 0; i < info.propertyValue.size(); i++) {
            Object valueToConvert = info.propertyValue.get(i);
            // Blank strings count as null, so they are subject to the removeNullValues rule below.
            if (valueToConvert != null && valueToConvert instanceof String &&
              ((String)valueToConvert).trim().equals("")) {
              valueToConvert = null;
            }
            if (valueToConvert == null && removeNullValues ) {
              if (descState.getIsMap() == false) {
                String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.emptyListSetValue",
                  ServletUtil.getCurrentRequest());
                pEditorInfo.getAssetService().addError(name, displayName, error);
                return null;
              }
              else {
                // For maps with nulls disallowed, a null value is an error only if its row has a
                // key. A row that is blank on both sides is dropped when the map is built; its null
                // keeps convertedValues aligned with mapKeys by index.
                String key = (String)info.mapKeys.get(i);
                if (key != null && !key.trim().equals("")) {
                  String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.emptyMapValue",
                    key, ServletUtil.getCurrentRequest());
                  pEditorInfo.getAssetService().addError(name, displayName, error);
                  return null;
                }
                convertedValues.add(null);
              }
            } else {
              // convert the value and add it to the list of converted values
                Object convertedValue = null;
                try {
                  if (valueToConvert instanceof String) {
                    // String elements of a reference collection are asset URIs and are resolved to
                    // items; all others convert to the component type.
                    convertedValue = convertValue(((String)valueToConvert).trim(),
                                refDesc != null ? RepositoryItem.class : compType);
                  } else {
                    convertedValue = convertValue(valueToConvert, compType);
                  }
                } catch (IllegalArgumentException iae) {
                  // if the type couldn't be determined, we can't really do anything but log the error
                  String typeName = getUserFriendlyTypeName(compType);
                  String errorMessage = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.typeConversion",
                    typeName, ServletUtil.getCurrentRequest());
                  pEditorInfo.getAssetService().addError(name, displayName, errorMessage);
                }
               
                // A failed conversion still adds null, keeping convertedValues aligned with
                // mapKeys by index. The error has already been reported on the asset service.
                convertedValues.add(convertedValue);
            }
          }
          
          // if target repo is unsecured, then we must unwrap item
          if (!(pItem.getRepository() instanceof GenericSecuredRepository)) {
            for (int i = 0; i < convertedValues.size(); i++) {
              if (convertedValues.get(i) instanceof RepositoryItem) {
                try {
                  RepositoryItem unwrappedItem = ServiceUtils.getUnwrappedRepositoryItem((RepositoryItem)convertedValues.get(i));
                  convertedValues.set(i, unwrappedItem);
                } catch (RepositoryException re) {
                  if (isLoggingError())
                    logError(re);
                }
              }
            }
          }
  
  
          // if we get here, everything's okay.  Set the property value
          boolean checkChildItemsSecurity = info.collectionDescriptorInfo.getCheckChildItemsSecurity();
          // An empty list in multi-edit means "clear". Every existing child must be writable;
          // otherwise the whole update is refused.
          if (pEditorInfo instanceof MultiEditEditorInfo && info.propertyValue.size() == 0 &&
            mCheckIndividualChildItemSecurity && checkChildItemsSecurity)  
          {
            // if clearing a collection through MultiEdit, check security.
            Collection origValues = (Collection)pItem.getPropertyValue(name);
            Iterator origIter = origValues.iterator();
            while (origIter.hasNext()) {
              Object origItem = origIter.next();
              if (SecurityUtils.isReadonlyItem((RepositoryItem)origItem)) {
                String noAccessMsg =
                  AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.noAccessToItems",
                                ServletUtil.getCurrentRequest());
                pEditorInfo.getAssetService().addError(name, displayName, noAccessMsg);
                return null;
              }
            }
          }
  
          Object value = null;
          
          Object origMEValue = null;
          boolean isAppendOrPrepend = pUpdate.getAppend() || pUpdate.getPrepend();
          if (isAppendOrPrepend) {
            origMEValue = pItem.getPropertyValue(name);
          }
          
          if (prohibitDuplicates &&
            (type.isArray() || List.class.isAssignableFrom(type) || Map.class.isAssignableFrom(type))) {
            // check for duplicates only if the collection doesn't already allow them
            Set duplicateCheckSet = new HashSet();
            for (int i = 0; i < convertedValues.size(); i++) {
              Object listValue = convertedValues.get(i);
              if (listValue != null) {
                if (duplicateCheckSet.contains(listValue)) {
                  String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.duplicateAdd",
                    (listValue instanceof RepositoryItem ? ((RepositoryItem)listValue).getRepositoryId() : listValue.toString()),
                    convertedValues.indexOf(listValue) + 1, i + 1, ServletUtil.getCurrentRequest());
                  pEditorInfo.getAssetService().addError(name, displayName, error);
                  return null;
                } else if (isAppendOrPrepend &&
                  (List.class.isAssignableFrom(type) && ((List)origMEValue).contains(listValue) ||
                  Map.class.isAssignableFrom(type) && ((Map)origMEValue).containsValue(listValue))) {
                  String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.duplicateAddMultiEdit",
                    (listValue instanceof RepositoryItem ? ((RepositoryItem)listValue).getRepositoryId() : listValue.toString()),
                    ServletUtil.getCurrentRequest());
                  pEditorInfo.getAssetService().addError(name, displayName, error);
                  return null;
                } else {
                  duplicateCheckSet.add(listValue);
                }
              }
            }      
          }
          
          if (type.isArray()) {
            Object arrholder[] = null;
            Object arr[] = null;
            if (isAppendOrPrepend) {
              Object origValues[] = (Object[])pItem.getPropertyValue(name);
              // The new array holds the old and the new elements. Append copies the old ones
              // first, prepend copies the new ones first. For example, 3 old and 2 new give a
              // length of 5.
              int origLength = origValues.length;
              arrholder = (Object[]) Array.newInstance(compType,
                convertedValues.size() + origLength);
              if (pUpdate.getAppend()) {
                System.arraycopy(origValues, 0, arrholder, 0, origValues.length);
                for (int i = 0; convertedValues != null && i < convertedValues.size(); i++) {
                  arrholder[origLength + i] = convertedValues.get(i);
                }
              } else {
                for (int i = 0; convertedValues != null && i < convertedValues.size(); i++) {
                  arrholder[i] = convertedValues.get(i);
                }
                System.arraycopy(origValues, 0, arrholder, convertedValues.size(), origLength);
              }
              value = arrholder;
            } else {
              arrholder = (Object[]) Array.newInstance(compType,
                convertedValues.size());
              arr = convertedValues.toArray(arrholder);
              value = arr;
            }
          }
          if (Map.class.isAssignableFrom(type)) {
            Map valueMap = null;
            Set<String> keySet = null;
            if (isAppendOrPrepend) {
              // Append or prepend starts from a copy of the existing map, so a key that is already
              // present is reported as a duplicate rather than overwritten.
              valueMap = new HashMap((Map)pItem.getPropertyValue(name));
              keySet = new HashSet<String>(valueMap.keySet());
            } else {
              valueMap = new HashMap();
              keySet = new HashSet<String>();
            }
            for (int i = 0; i < info.mapKeys.size(); i++) {
              String key = (String)info.mapKeys.get(i);
              // A row is used if it has a key or a value. A value without a key is an error; a row
              // with both empty is skipped.
              if ((key != null && !key.trim().equals("")) ||
                (convertedValues.size() > i && convertedValues.get(i) != null)) {
                if (key == null || key.trim().equals("")) {
                  String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.emptyMapKey",
                    ServletUtil.getCurrentRequest());
                  pEditorInfo.getAssetService().addError(name, displayName, error);
                  return null;
                }
                // Keys are trimmed before the duplicate check and storage, so "a" and " a " clash.
                key = key.trim();
                if (keySet.contains(key)) {
                  String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.duplicateMapKey",
                    key, ServletUtil.getCurrentRequest());
                  pEditorInfo.getAssetService().addError(name, displayName, error);
                  return null;
                } else {
                  keySet.add(key);
                }
                valueMap.put(key, convertedValues.get(i));
              }
            }
            value = valueMap;
          }
          if (List.class.isAssignableFrom(type)) {
            if (pUpdate.getAppend()) {
              // Append places the original values before the new ones, and prepend places them
              // after. The list is built as original+new or new+original.
              convertedValues.addAll(0, (List)origMEValue);
            } else if (pUpdate.getPrepend()) {
              convertedValues.addAll((List)origMEValue);
            }
            value = convertedValues;
          }
          if (Set.class.isAssignableFrom(type)) {
            // Sets ignore ordering, so append and prepend both just union with the existing set.
            value = new HashSet(convertedValues);
            if (isAppendOrPrepend) {
              ((HashSet)value).addAll((Set)origMEValue);
            }
          }
          
          if (!pCheckOnly) {
            // Changed child items tracked by the mirror list are recorded for revision history
            // before the new value is written.
            if (info.propertyValue instanceof PropertyMirrorList) {
              // we're going to set the property - get the list of changed items here
              Set<RepositoryItem> changedItems =
                ((PropertyMirrorList) info.propertyValue).getChangedItems();
              Iterator it = changedItems.iterator();
              while (it.hasNext()) {
                try {
                  RepositoryItem changedItem = (RepositoryItem) it.next();
                  pEditorInfo.getAssetService().
                    addPropertyChanged(AssetUtils.createAssetURI(changedItem), null);
                } catch (AssetResolverException are) {
                  if (isLoggingError())
                    logError("Exception occured while trying to resolve the asset" + are);
                }
              }
            }
        	
            ((MutableRepositoryItem)pItem).setPropertyValue(name, value);
          }
          return value;
        }
      }   
      finally {
        try {
          if (td != null) {
            // Ends only the transaction begun above. An exception from end() is dropped.
            td.end();
          }
        } catch (TransactionDemarcationException exc) {              
        }
      }  
    }


    /**
     * Get the property "functional" object
     * that will be used in the actual update operation.
     * This object will normally be the BeanInfo object
     * but it will be a MutableRepositoryItem if the
     * repository property is not cacheable
     */
    public Object getAssetForUpdate(AssetEditorInfo pEditorInfo) {

    	Object asset = pEditorInfo.getAssetWrapper().getAsset();
    	if (asset instanceof MutableRepositoryItem) {
    		return asset;
    	} else if (asset instanceof RepositoryItem) {
    		// this could be cacheable, so try to get the mutable item for update
    		RepositoryItem item = (RepositoryItem) asset;
    		MutableRepository repository = (MutableRepository) item.getRepository();
    		MutableRepositoryItem mutableitem = null;
    		try {
    			mutableitem = repository.getItemForUpdate(
    					item.getRepositoryId(),  item.getItemDescriptor().getItemDescriptorName());
    			return mutableitem;
    		} catch (RepositoryException re) {
    			if (isLoggingError())
    				logError(re);
    			return asset;
    		}
    	} else { // not a repository item, pass it back
    		return asset;
    	}

    }


    /**
     * Convert the string value to the property class.
     */
    protected Object convertValue(Object pValue, Class pClass)
      throws IllegalArgumentException {

      // A blank string becomes null for string targets, before any other conversion.
      if (String.class.isAssignableFrom(pClass) && StringUtils.isBlank((String)pValue))
        return null;

      // If pValue is not of type String, attempt the default conversion using the DynamicPropertyConverter and return its result.
      if (!(pValue instanceof String)) {
        return performDefaultConversion(pClass, pValue);
      }
      else if (RepositoryItem.class.isAssignableFrom(pClass)) {
        try {
          AssetWrapper assetWrapper = AssetUtils.getAssetResolver().resolveAsset((String)pValue);
          return ((RepositoryItem)assetWrapper.getAsset());
        } catch (AssetResolverException are) {
          if (isLoggingError()) {
            logError("An exception occured while trying to resolve the asset:" + pValue, are);
          }
        }
      }
      else if (pClass.equals(java.sql.Timestamp.class) && ((String)pValue).length() != 0) {
          return Timestamp.valueOf((String)pValue);
      }
      else if ((pClass.equals(java.sql.Date.class) || pClass.equals(java.util.Date.class)) 
        && pValue instanceof String && ((String)pValue).length() != 0) {
        // Date strings must use the yyyy-[m]m-[d]d form required by java.sql.Date.valueOf.
        // Timestamps use Timestamp.valueOf's format.
        java.sql.Date dateValue = java.sql.Date.valueOf((String)pValue);
        if (pClass.equals(java.util.Date.class)) {
          java.util.Date utilDate = new java.util.Date(dateValue.getTime());
          return utilDate;
        }
        else {
          return dateValue;
        }
      }
      // Handle special Float and Double types
      else if (pClass.equals(Float.class)) {
          try {
              Number num = getLocaleTools().getUserFormattingLocaleHelper().parseNumber((String) pValue);
              // If a float or double cannot be parsed in the user's locale, conversion falls
              // through to the default converter.
              if (num != null) {
                  return num.floatValue();
              }
          } catch (ParseException pe) {}
      }
      else if (pClass.equals(Double.class)) {
          try {
              Number num = getLocaleTools().getUserFormattingLocaleHelper().parseNumber((String) pValue);
              if (num != null) {
                  return num.doubleValue();
              }
          } catch (ParseException pe) {}
      }
      return performDefaultConversion(pClass, pValue);

    }

    /**
     * Calls {@link DynamicPropertyConverter#convertValue(Class, Object)} on an instance of {@link DynamicPropertyConverterImpl}
     * @param pClass the target {@code Class} into which to convert {@code pValue}
     * @param pValue the {@code Object} with the value to convert
     * @return the converted {@code Object}
     */
    private Object performDefaultConversion(Class<?> pClass, Object pValue) {  
      try {
        return CONVERTER.convertValue(pClass, pValue);
      } catch (IllegalArgumentException iae) {
        throw iae;
      }
    }


    /**
     * Validate an update.  This is called at the time when an update
     * is added to the queue.
     */
    public void validatePropertyUpdate(AssetEditorInfo pEditorInfo, PropertyUpdate pUpdate) {
      Object asset = pEditorInfo.getAssetWrapper().getAsset();
      if (asset instanceof RepositoryItem) {
        validateItemPropertyUpdate(pEditorInfo, (RepositoryItem)asset, pUpdate);
      }
    }


    /**
     * Validate an update to a particular repository item.  This is called at the time when an update
     * is added to the queue.
     */
    protected void validateItemPropertyUpdate(AssetEditorInfo pEditorInfo,
      RepositoryItem pItem, PropertyUpdate pUpdate) {
        
      try {
        String name = pUpdate.getPropertyName();

        if ("$id".equals(name)) {
          // this is a no-op, the prop is added at the time of creation
          return;
        }

        RepositoryPropertyDescriptor desc;
        try {
          desc = (RepositoryPropertyDescriptor)pItem.getItemDescriptor().getPropertyDescriptor(name);
        } catch (RepositoryException e) {
          if (isLoggingDebug()) {
            logDebug(e);
          }
          pEditorInfo.getAssetService().addError(name, "couldn't find this property");
          return;
        }

        // determine if we have a direct reference property,
        // a collection property, or a regular property
        RepositoryItemDescriptor refDesc = null;
        boolean isMultiValued = false;
        if (desc instanceof RepositoryPropertyDescriptor) {
          RepositoryPropertyDescriptor rpd = (RepositoryPropertyDescriptor)desc;
          refDesc = rpd.getPropertyItemDescriptor();
          isMultiValued = rpd.isMultiValued();
        }

        String propDisplayName = ServiceUtils.getPropertyDisplayName(desc);

        // validate the value and add it to the update table
        Class cl = desc.getPropertyType();
        Object convertedValue = null;
        if (isMultiValued) {
          // property is collection type
          convertedValue = setCollectionPropertyUpdateValue(pEditorInfo, pItem, pUpdate, true);
        }
        else {
          // not collection - single-valued reference or simple property
          Object value = pUpdate.getPropertyValue();
          // Null, blank and empty-array values are checked only against the required flags. No
          // conversion takes place.
          if (value == null || (value instanceof String && ((String)value).trim().length() == 0) ||
            (value.getClass().isArray() && Array.getLength(value) == 0)) {
            if (ServiceUtils.isPropertyUIRequired(desc) ||
              ServiceUtils.isPropertyRequiredInViewMapping(pEditorInfo.getItemMapping(), name)) {
              pEditorInfo.getAssetService().addError(name, propDisplayName,
                AssetManagerResources.format("repAssetService.missingRequiredProp", ServletUtil.getCurrentRequest()));
            }
          }
          else {
            if (refDesc == null && !cl.equals(byte[].class)) {
              try {
                convertedValue = convertValue(value, cl);
                String uniqueValue = (String) desc.getValue("unique");
                if(uniqueValue != null && uniqueValue.equals("true") && isPropertyUnique(pItem, desc, convertedValue) == false) {
                  pEditorInfo.getAssetService().addError(name, propDisplayName, 
                    AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.unique", ServletUtil.getCurrentRequest()));
                }
                
              } catch (IllegalArgumentException iae) {
                // if the type couldn't be determined, we can't really do anything but log the error
                String typeName = getUserFriendlyTypeName(cl);
                String errorMessage = AssetManagerResources.
                  format("RepositoryAssetPropertyServiceImpl.error.typeConversion", typeName, ServletUtil.getCurrentRequest());
                pEditorInfo.getAssetService().addError(name, propDisplayName, errorMessage);
              } catch (RepositoryException re) {
                if (isLoggingError())
                  logError(re);
              }
            }
          }
        }
        
        // don't allow a sub-item to get assigned to its parent
        if (getCheckSelfReferences()) {
          // Check for self reference validation
          checkForSelfReferences(pEditorInfo, pItem, pUpdate, cl, convertedValue);
        }
        
        // check for circular references, since parent item may not have been saved.
        checkForCircularReferences(pEditorInfo, pItem, pUpdate, cl, convertedValue);
      }
      catch (Exception e) {
        // TODO handle exceptions rather than this catch-all
        e.printStackTrace();
        pEditorInfo.getAssetService().addError(pUpdate.getPropertyName(), AssetManagerResources.format(
          "RepositoryAssetPropertyServiceImpl.error.repositoryPropertyException", ServletUtil.getCurrentRequest()));
      }
    }

    /**
     * Checks for self references in an asset property update.
     * @param pEditorInfo
     * @param pItem
     * @param pPropertyUpdate
     * @param pPropertyType
     * @param pConvertedValueForUpdate
     */
    private void checkForSelfReferences(AssetEditorInfo pEditorInfo,
        RepositoryItem pItem, PropertyUpdate pPropertyUpdate,
        Class<?> pPropertyType, Object pConvertedValueForUpdate) {
      
      Object convertedValue = pConvertedValueForUpdate;
      if(convertedValue == null) {
        try {
          convertedValue = convertValue(pPropertyUpdate.getPropertyValue(), pPropertyType);
        }
        catch (IllegalArgumentException iae) {
          // eat this exception since circular ref checker will provide more informative validation errors
        }
      }
      String propertyName = pPropertyUpdate.getPropertyName();
      boolean isSelfRefFree = true;
      // Self-reference: the item appears in its own collection or is the single value itself.
      if(convertedValue instanceof Collection) {
        if(((Collection)convertedValue).contains(pItem)) {
          isSelfRefFree = false;
        }
      }
      else if(convertedValue instanceof RepositoryItem) {
        if(pItem.equals(convertedValue)) {
          isSelfRefFree = false;
        }
      }
      if(!isSelfRefFree) {
        String crErrorMessage = AssetManagerResources.format ("error.selfReference", ServletUtil.getCurrentRequest());
        String propDisplayName = null;
        try {
          // This property might be defined on a derived property of which the name may be different from the underlying property,
          // so it is important to retrieve the property display name using the AssetContainerPath and AssetType in order to retrieve
          // the correct property display name.
          propDisplayName = ServiceUtils.getPropertyDisplayName(pEditorInfo.getAssetContainerPath(), pEditorInfo.getAssetType(), propertyName);
        }
        catch (RepositoryException re) {
          // ignore
        }
        pEditorInfo.getAssetService().addError(propertyName, propDisplayName, crErrorMessage);
      }
    }

  /**
   * Checks for circular references in an asset property update.
   * @param pEditorInfo
   * @param pItem
   * @param pPropertyUpdate
   * @param pPropertyType
   * @param pConvertedValueForUpdate
   */
  private void checkForCircularReferences(AssetEditorInfo pEditorInfo,
    RepositoryItem pItem, PropertyUpdate pPropertyUpdate,
    Class<?> pPropertyType, Object pConvertedValueForUpdate)
  {
    CircularReferenceValidator crv = getCircularReferenceValidator();
    if (crv == null)
    {
      if (isLoggingDebug())
      {
        logDebug("Circular Reference Validator hasn't been set");
      }
      return;
    }

    // we might need to replace extendedLinks Storage since the item is transient
    Map<RepositoryItem, List<RepositoryItem>> extraLinksStorage = Collections.emptyMap();

    AssetServiceInfo asi = null;
    // replacement is needed for transient items
    if (pItem.isTransient() && (asi = (AssetServiceInfo) pEditorInfo.getAssetServiceData()) != null)
    {
      // first, let's get the parent item, and not resort to URIs, such as in 'getUnwrappedRepositoryItem'
      String parentAssetURI = asi.getParentAssetURI();
      if (parentAssetURI == null)
      {
        // nothing to do, since neither parent nor child are persistent
        return;
      }

      extraLinksStorage = new HashMap<RepositoryItem, List<RepositoryItem>>();
      RepositoryItem parent = null;

      try
      {
        parent = ServiceUtils.getAssetRepositoryItem(ServiceUtils.getAsset(parentAssetURI));
      } catch (AssetResolverException e)
      {
        if (isLoggingError())
        {
          logError("Can't obtain asset by URI " + parentAssetURI, e);
        }
      }

      List<RepositoryItem> parentList = new LinkedList<RepositoryItem>();
      parentList.add(parent);
      extraLinksStorage.put(pItem, parentList);

    }

    Object convertedValue = pConvertedValueForUpdate;
    if (convertedValue == null)
    {
      try
      {
        convertedValue = convertValue(pPropertyUpdate.getPropertyValue(), pPropertyType);
      }
      catch (IllegalArgumentException iae)
      {
        // eat this exception since circular ref checker will provide more informative validation errors
      }
    }
    String propertyName = pPropertyUpdate.getPropertyName();

    boolean isCircularRefsFree = crv.validate(pItem, propertyName, convertedValue, extraLinksStorage);

    if (!isCircularRefsFree)
    {
      String crErrorMessage = AssetManagerResources.format("error.circularReference", ServletUtil.getCurrentRequest());

      String propDisplayName = null;

      try
      {
        // This property might be defined on a derived property of which the name may be different from the underlying property,
        // so it is important to retrieve the property display name using the AssetContainerPath and AssetType in order to retrieve
        // the correct property display name.
        propDisplayName = ServiceUtils.getPropertyDisplayName(pEditorInfo.getAssetContainerPath(), pEditorInfo.getAssetType(),
            propertyName);
      } catch (RepositoryException re)
      {
        // ignore
      }

      pEditorInfo.getAssetService().addError(propertyName, propDisplayName, crErrorMessage);
    }
  }



    /**
     * Determine whether the given property descriptor is
     * a wrapped property descriptor, and if so, if the wrapped
     * descriptor is of the given type.  It may be a subtype
     * of that type, but it must be that or a subclass.
     */
    public boolean isWrappedPropertyOfType(RepositoryPropertyDescriptor pRepPropDesc,
      Class pType) {

      if (!(pRepPropDesc instanceof WrappedRepositoryPropertyDescriptor))
        return false;
      Class wrappedType = ((WrappedRepositoryPropertyDescriptor)pRepPropDesc).
        getRepositoryPropertyDescriptor().getClass();
      // Matches the given type or any subclass of it.
      return wrappedType == pType || pType.isAssignableFrom(wrappedType);
    }

    /**
     * Checks whether the updated value is unique if the property has the attribute unique set to true
     * @param pItem
     * @param pDesc
     * @param pValue
     * @throws RepositoryException
     *           if there is an error while querying repository for properties
     * @throws RuntimeException
     *           if there was an unknown exception
     */
    public boolean isPropertyUnique(RepositoryItem pItem, RepositoryPropertyDescriptor pDesc, Object pValue)
        throws RepositoryException {
      try {
        RuleSet ruleSet = new RuleSet();
        AndRuleTree show = new AndRuleTree();
        show.setTag("accepts");

        // equality comparison of the property against the value
        RuleTree tree = new ComparisonRuleTree(ComparisonRuleTree.EQUALS);

        tree.addNode(new TargetRuleNode(pDesc.getName()));
        ConstantRuleNode constantNode = new ConstantRuleNode(pValue);
        tree.addNode(constantNode);
        show.addNode(tree);
        ruleSet.addAccept(show);
        Repository rep = pItem.getRepository();

        try {
          RepositoryView view = rep.getView(pItem.getItemDescriptor().getItemDescriptorName());
          QueryBuilder queryBuilder = view.getQueryBuilder();
          ruleSet.updateRules(true);
          RuleNode rules = ruleSet.getRules();
          Query query = rules.createQueryWithConversion(getNameResolver(), view.getItemDescriptor(), queryBuilder);

          // At most two matches are fetched, which is enough to tell "none", "only this item" and
          // "another item" apart.
          RepositoryItem[] items = view.executeQuery(query, 0, 2);
          if (items == null || items.length == 0) {
            return true;
          } else if ((items.length == 1) && (items[0].getRepositoryId().equals(pItem.getRepositoryId()))) {
            // Our value might be unique, if the repository item that we are currently
            // operating on is same as the repository item returned for the query made above
            return true;
          }
          else {
            return false;
          }
        } catch (RepositoryException re) {
          if (isLoggingError())
            logError(re);
          throw re;
        }
        catch (RuleException re) {
          if (isLoggingError())
            logError(re);
          // If the rule cannot be built, the value is treated as unique.
          return true;
        }
      } catch (RuntimeException e) {
        if (isLoggingError())
          logError(e);
        throw e;
      }
    }

    /**
     * Determines if the operation has modified the property.
     * @param pEditorInfo
     * @param pUpdate
     */
    public boolean isModifiedPropertyUpdate(AssetEditorInfo pEditorInfo, PropertyUpdate pUpdate) {
      Object asset = pEditorInfo.getAssetWrapper().getAsset();
      if (asset instanceof RepositoryItem) {
        return isModifiedPropertyUpdate(pEditorInfo, (RepositoryItem)asset, pUpdate);
      }
      return false;
    }


    /**
     * Determines if the operation has modified the property.
     * @param pEditorInfo
     * @param pUpdate
     */
    protected boolean isModifiedPropertyUpdate(AssetEditorInfo pEditorInfo,
      RepositoryItem pItem, PropertyUpdate pUpdate) {

      try {
        String name = pUpdate.getPropertyName();
        Object newvalue = pUpdate.getPropertyValue();

        // check old value with the new value
        RepositoryItemDescriptor itemdesc = pItem.getItemDescriptor();
        RepositoryPropertyDescriptor propdesc = (RepositoryPropertyDescriptor)
          itemdesc.getPropertyDescriptor(name);
        if (propdesc.isMultiValued() == false) {
          // Precondition: single valued property
          // Check with the repository for the value of the property
          Object oldvalue = pItem.getPropertyValue(name);

          if(newvalue instanceof String) {
            newvalue = ((String)newvalue).trim();
          }

          if ((newvalue != null && newvalue instanceof String && ((String)newvalue).length() == 0) ||
            (newvalue != null && newvalue.getClass().isArray() && Array.getLength(newvalue) == 0)) {
            newvalue = null;
          }

          Class cl = propdesc.getPropertyType();
          // Appending or prepending to a string counts as a modification whenever there is
          // non-empty text.
          if (cl.equals(String.class) && (pUpdate.getAppend() || pUpdate.getPrepend())) {
            if (newvalue != null && ((String)newvalue).length() != 0)
              return true;
            else
              return false;
          }
          else {
            // if there is type conversion error use new value directly, error has already been logged
            try {
              newvalue = convertValue(newvalue, propdesc.getPropertyType());
            } catch (IllegalArgumentException iae) {

            }
            // Compare old value with new value
            if ((oldvalue==null && newvalue!=null) || (oldvalue!=null && !oldvalue.equals(newvalue)))
              return true;
            else
              return false;
          }
        } // single valued property

        // Check if the property was updated in mutable repository item or the property was added using bean info for uncacheable items
        CollectionPropertyServiceInfo info =
          (CollectionPropertyServiceInfo)pEditorInfo.getAssetPropertyServiceData().get(name);
        // value can be null if the collection doesn't have any values
        if ((info == null)) {
          // A multi-valued property with no cached info is assumed to be modified.
          return true;
        }
        else {
          synchronized (info) {
            return info.isModified;
          }
        }
      } catch (RepositoryException re) {
        if (isLoggingError())
          logError(re);
        return false;
      }
    }


    /**
     * Uploads a file to a property that requires this.  It will be
     * saved as a property of the service info instance for the property.
     * Post condition: any errors added to pEditorInfo.
     * @param pRequest The request object containing the uploaded file.
     * @param pEditorInfo Information on the asset being edited.
     * @param pPropertyName The name of the property being uploaded.  Once this has been
     * uploaded (and validated), this value can be used in the update object associated
     * with this property.
     */
    public void uploadFile(DynamoHttpServletRequest pRequest,
      AssetEditorInfo pEditorInfo, String pPropertyName) {

      FileUploadPropertyServiceInfo info =
        (FileUploadPropertyServiceInfo)pEditorInfo.getAssetPropertyServiceData().get(pPropertyName);

      try {
        RepositoryItemDescriptor itemDescriptor =
          ServiceUtils.getItemDescriptor(pEditorInfo.getAssetContainerPath(), pEditorInfo.getAssetType());
        RepositoryPropertyDescriptor propDesc = null;
        if (itemDescriptor != null) {
          propDesc = (RepositoryPropertyDescriptor)itemDescriptor.getPropertyDescriptor(pPropertyName);
        }
        if (info == null) {
          info = (FileUploadPropertyServiceInfo)createAssetPropertyServiceData(propDesc);
          pEditorInfo.getAssetPropertyServiceData().put(pPropertyName, info);
        }

        // We use the Jakarta Commons libraries to handle the upload.
        // First create a factory for disk-based file items
        FileItemFactory factory = new DiskFileItemFactory();

        // Create a new file upload handler
        ServletFileUpload uploader = new ServletFileUpload(factory);

        FileItem fileItem = null;

        List<FileItem> items = uploader.parseRequest(pRequest);
        // Only the last non-form part is kept when the request carries several files.
        for (FileItem fileitem: items) {
          if (fileitem.isFormField()) {
            // process non-file fields.  We will ignore
            continue;
          } else {
            // we have a file.  save the value
            fileItem = fileitem;
          }
        }
        // create the uploaded file object, if the file was found.
        if (fileItem != null) {
        	// A file larger than Integer.MAX_VALUE bytes would lose its size in the int cast.
          UploadedFile uploadedFile = new UploadedFile(fileItem.getName(), 
        	fileItem.getContentType(), (int)fileItem.getSize(), fileItem.get());
          info.setUploadedFile(uploadedFile);
        }

      } catch (FileUploadException fue) {
        if (isLoggingError())
          logError(fue);
        pEditorInfo.getAssetService().addError(pPropertyName, "file upload error");
      } catch (RepositoryException re) {
        if (isLoggingError())
          logError(re);
        pEditorInfo.getAssetService().addError(pPropertyName, "file upload repository error");
      }
    }
    
    /**
     * Creates a NameResolver for resolving component and module names,
     * used for the target expression in the query.
     */
    protected NameResolver getNameResolver() {
      // The resolver is created lazily on first use and shared through a static field; creation is
      // not synchronized.
      if (sNameResolver == null && Nucleus.getGlobalNucleus() != null) {
        sNameResolver = new NucleusNameResolver(Nucleus.getGlobalNucleus(), 
          Nucleus.getGlobalNucleus(), true);
      }
      return sNameResolver;
    }


    /**
     * Create and store this service's information on the given
     * property.  May return null if one contains no unique data.
     */
    public Object createAssetPropertyServiceData(DynamicPropertyDescriptor pDesc) {
      if (pDesc instanceof RepositoryPropertyDescriptor)
      {
        RepositoryPropertyDescriptor rpd = (RepositoryPropertyDescriptor)pDesc;
        if (rpd instanceof WrappedRepositoryPropertyDescriptor)
          rpd =
            ((WrappedRepositoryPropertyDescriptor)rpd).getRepositoryPropertyDescriptor();
        if (rpd.isMultiValued())
          return new CollectionPropertyServiceInfo();
      }
      Class cl = pDesc.getPropertyType();
      if (cl.equals(byte[].class)) {
        return new FileUploadPropertyServiceInfo();
      }
      else {
        return null;
      }
    }


    /**
     * Notification that a collection property has been updated.
     * Save the list of keys and values so we can use them.
     * If pIndex is non-negative, then the new values are inserted
     * into resident collections.  If negative, the
     * values replace them.
     * @param pEditorInfo Information on the asset being edited.
     * @param pPropertyName The name of the property.
     * @param pMapKeys The keys for the values.
     * @param pValues The values.
     * @param pIndex The index into which to insert the new objects.
     */
    public void updateCollectionProperty(AssetEditorInfo pEditorInfo,
      String pPropertyName, List pMapKeys, List pValues, int pIndex) {

      CollectionPropertyServiceInfo info =
        (CollectionPropertyServiceInfo)pEditorInfo.getAssetPropertyServiceData().get(pPropertyName);
      if (info == null || info.propertyValue == null) {
        String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.noCachedProperty",
            ServletUtil.getCurrentRequest());
        pEditorInfo.getAssetService().addError(error);
        return;
      }

      synchronized (info) {
        if (info.propertyValue != null) {
          // A non-negative index inserts the new values; a negative one replaces the whole list.
          // Keys follow the same rule only when a key list already exists.
          if (pIndex >= 0) {
            info.propertyValue.addAll(pIndex, pValues);
          } else {
            info.propertyValue = pValues;
          }
        }
        if (info.mapKeys != null) {
          if (pIndex >= 0) {
            info.mapKeys.addAll(pIndex, pMapKeys);
          } else {
            info.mapKeys = pMapKeys;
          }
        }
        info.isModified = true;
      }
    }

    /**
     * A user friendly type name. For example if name is 'java.lang.String'
     * then 'String' is returned.
     */

    protected String getUserFriendlyTypeName(Class pClass) {
      String className = pClass.getName();
      int index;
      if ((index = className.lastIndexOf('.')) < 0) {
        return className;
      }
      else {
        // For example, "java.lang.String" gives "String". A name without a dot is returned
        // unchanged.
        return className.substring(index + 1, className.length());
      }
    }

    private class StringIdComparator implements Comparator
    {
      public DynamicPropertyDescriptor mPropertyDescriptor;

      public StringIdComparator(DynamicPropertyDescriptor pPropDesc)
      {
        mPropertyDescriptor = pPropDesc;
      }
      
      public int compare(Object pObject1, Object pObject2)
      {
        try
        {
          String name1 = (String) ServiceUtils.convertStringIdPropertyValueToDisplayName(pObject1, mPropertyDescriptor);
          String name2 = (String) ServiceUtils.convertStringIdPropertyValueToDisplayName(pObject2, mPropertyDescriptor);
          // If a value fails to resolve, the pair compares equal, and the TreeSet then drops one
          // of the two as a duplicate.
          return name1.compareTo(name2);
        }
        catch (RepositoryException re)
        {
          return 0;
        }
        
      }
      
    }

}
