/*
 * Builds an in-memory product catalog with a media type, a product type and a bundle subtype of
 * product, and registers it, its secured view and the locale tools in a Nucleus. It then
 * configures the property service and makes a mock request that prefers German the current
 * request. main drives the example: it opens product p1 through the secured catalog, prints the
 * state of each product property, and adds to the related collection. It then validates and
 * applies updates and prints what the asset service collected. open, state and uri read through
 * mSecured and mItemView, which only the constructor fills.
 */
package example;

import atg.adapter.gsa.EnumPropertyDescriptor;
import atg.adapter.gsa.GSAItem;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.adapter.secure.GenericSecuredRepository;
import atg.beans.DynamicPropertyDescriptor;
import atg.core.i18n.LocaleTools;
import atg.multisite.SiteManager;
import atg.nucleus.Nucleus;
import atg.remote.assetmanager.editor.model.CollectionEditorReturnState;
import atg.remote.assetmanager.editor.model.PropertyState;
import atg.remote.assetmanager.editor.model.PropertyUpdate;
import atg.remote.assetmanager.editor.model.ReferencePropertyState;
import atg.remote.assetmanager.editor.service.AssetEditorInfo;
import atg.remote.assetmanager.editor.service.AssetService;
import atg.remote.assetmanager.editor.service.RepositoryAssetPropertyService;
import atg.remote.assetmanager.editor.service.RepositoryAssetPropertyServiceImpl;
import atg.remote.assetmanager.editor.service.validators.CircularReferenceValidator;
import atg.repository.RepositoryItem;
import atg.repository.dp.DerivedPropertyDescriptor;
import atg.service.asset.AssetUtils;
import atg.service.asset.AssetWrapper;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;
import atg.web.service.IconRegistry;
import atg.web.viewmapping.ItemMapping;
import atg.web.viewmapping.MappedItemView;
import atg.web.viewmapping.MappedPropertyView;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.geronimo.transaction.manager.TransactionManagerImpl;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * Does the host's part for the property service: registers an in-memory product catalog, its
 * secured view and the locale tools in the Nucleus, configures the service, sets the current
 * request, opens a product in the editor, and calls the service.
 */
public class AssetEditorExample {

  /** Where the catalog is registered. */
  public static final String REPOSITORY_PATH = "/example/ProductCatalog";
  /** Where the catalog's secured view, which the editor opens assets through, is registered. */
  public static final String SECURED_PATH = "/example/SecuredProductCatalog";

  /** The catalog. */
  public final GSARepository mRepository;
  /** The catalog as the current user sees it. */
  public final GenericSecuredRepository mSecured;
  /** The service, configured as the platform would. */
  public final RepositoryAssetPropertyServiceImpl mServiceImpl;
  /** The service as the editor calls it. */
  public final RepositoryAssetPropertyService mService;
  /** The view of a product in the editor. */
  public final MappedItemView mItemView = new MappedItemView(new ItemMapping());

  /**
   * Sets up the Nucleus, the catalog with its items, the service and the current request.
   */
  public AssetEditorExample() throws Exception {
    // Each component is registered under a path; SECURED_PATH is also the asset container path
    // that open sets, so the editor's item and its container name the same wrapper.
    Nucleus nucleus = new Nucleus();
    mRepository = new GSARepository("ProductCatalog", new TransactionManagerImpl());
    nucleus.addComponent(REPOSITORY_PATH, mRepository);
    // The secured view wraps mRepository, so the items main edits are the wrapper's items, and
    // setTypeAccess in main changes what the current user may do to them.
    mSecured = new GenericSecuredRepository(mRepository);
    nucleus.addComponent(SECURED_PATH, mSecured);
    LocaleTools localeTools = new LocaleTools();
    nucleus.addComponent("/atg/core/i18n/LocaleTools", localeTools);

    GSAItemDescriptor media = mRepository.addItemDescriptor("media", null);
    media.addPropertyDescriptor(new GSAPropertyDescriptor("name", String.class, null));
    media.addPropertyDescriptor(new GSAPropertyDescriptor("mimeType", String.class, null));
    media.addPropertyDescriptor(new GSAPropertyDescriptor("url", String.class, null));
    // A media item's display name is its name, so p1's thumbnail shows as "Shoe photo".
    media.setItemDisplayNameProperty("name");

    GSAItemDescriptor product = mRepository.addItemDescriptor("product", null);
    product.setItemDescriptorDisplayName("Product");
    product.setItemDisplayNameProperty("displayName");
    // Both named properties are declared further down; lastModified holds a Timestamp and siteIds
    // a set of site ids.
    product.setLastModifiedProperty("lastModified");
    product.setContextMembershipProperty("siteIds");
    // ServiceUtils.isPropertyUIRequired reads this attribute and counts only the string "true" as
    // required; "unique" on code is set the same way.
    product.addPropertyDescriptor(new GSAPropertyDescriptor("displayName", String.class, null)).setValue("required", "true");
    GSAPropertyDescriptor description = product.addPropertyDescriptor(new GSAPropertyDescriptor("description", String.class, null));
    product.addPropertyDescriptor(new GSAPropertyDescriptor("code", String.class, null)).setValue("unique", "true");
    // headline is derived from the description descriptor;
    // ServiceUtils.getUnwrappedDerivedPropertyDescriptor finds it behind the secured wrapper.
    product.addPropertyDescriptor(new DerivedPropertyDescriptor("headline", String.class, description));
    product.addPropertyDescriptor(new GSAPropertyDescriptor("lastModified", Timestamp.class, null));
    product.addPropertyDescriptor(new GSAPropertyDescriptor("price", Double.class, null));
    product.addPropertyDescriptor(new EnumPropertyDescriptor("status", new String[] { "draft", "active", "retired" }, null));
    product.addPropertyDescriptor(new GSAPropertyDescriptor("thumbnail", RepositoryItem.class, null))
      .setReferencedItemDescriptor(media);
    // parent refers back to product, so one product can point at another, and chains of parents
    // can close into a loop.
    product.addPropertyDescriptor(new GSAPropertyDescriptor("parent", RepositoryItem.class, null))
      .setReferencedItemDescriptor(product);
    // related is an ordered list of products that prohibits duplicates; main adds p4 twice to
    // exercise that rule.
    GSAPropertyDescriptor related = product.addPropertyDescriptor(
      new GSAPropertyDescriptor("related", List.class, RepositoryItem.class));
    related.setReferencedItemDescriptor(product);
    related.setProhibitDuplicates(true);
    related.setValue("uiCheckChildItemsSecurity", "true");
    product.addPropertyDescriptor(new GSAPropertyDescriptor("accessories", Set.class, RepositoryItem.class))
      .setReferencedItemDescriptor(product);
    // variants maps a key to a product and also prohibits duplicate values.
    GSAPropertyDescriptor variants = product.addPropertyDescriptor(
      new GSAPropertyDescriptor("variants", Map.class, RepositoryItem.class));
    variants.setReferencedItemDescriptor(product);
    variants.setProhibitDuplicates(true);
    product.addPropertyDescriptor(new GSAPropertyDescriptor("specs", Map.class, String.class));
    product.addPropertyDescriptor(new GSAPropertyDescriptor("tags", Set.class, String.class));
    product.addPropertyDescriptor(new GSAPropertyDescriptor("siteIds", Set.class, String.class));
    product.addPropertyDescriptor(new GSAPropertyDescriptor("aliases", String[].class, String.class));
    product.addPropertyDescriptor(new GSAPropertyDescriptor("image", byte[].class, null));
    // bundle takes product as its parent type, so it inherits every product property; b1 below is
    // its only item.
    mRepository.addItemDescriptor("bundle", product).setItemDescriptorDisplayName("Bundle");

    // item takes alternating name and value arguments after the id and type.
    GSAItem photo = item("m1", "media", "name", "Shoe photo", "mimeType", "image/png", "url", "/media/shoe.png");
    GSAItem road = item("p2", "product", "displayName", "Road Shoe", "code", "RS-2");
    GSAItem boot = item("p3", "product", "displayName", "Hiking Boot", "code", "HB-3");
    GSAItem sock = item("p4", "product", "displayName", "Alpine Sock", "code", "AS-4");
    // p1 is the product main edits. related starts as [p3, p2] in that order, accessories holds p4
    // and p2, and variants maps "road" to p2. headline is given a value here even though it is
    // derived.
    item("p1", "product", "displayName", "Trail Shoe", "headline", "Trail Shoe: light and grippy", "description", "Light shoe for rough paths",
      "code", "TS-1", "lastModified", Timestamp.valueOf("2026-03-01 14:30:00"), "price", 89.5,
      "status", "active", "thumbnail", photo, "related", new ArrayList<Object>(Arrays.asList(boot, road)),
      "accessories", new HashSet<Object>(Arrays.asList(sock, road)), "specs", new LinkedHashMap<Object, Object>(Map.of("color", "red")),
      "variants", new LinkedHashMap<Object, Object>(Map.of("road", road)),
      "tags", new HashSet<Object>(Arrays.asList("waterproof", "trail", "light")),
      "siteIds", new HashSet<Object>(Arrays.asList("outdoor")), "aliases", new String[] { "trail runner" });
    // p2 gets p1 as its parent only after item has stored p1 under that id. As a result, setting
    // p1's parent to p2 later would close a loop.
    road.setPropertyValue("parent", mRepository.getItem("p1", "product"));
    road.setPropertyValue("lastModified", Timestamp.valueOf("2026-02-11 09:05:00"));
    item("b1", "bundle", "displayName", "Starter Bundle", "code", "SB-1");

    // Makes one view for each product property, with paths built from its name. For price, the
    // component is "/example/views/priceEditor" and the page "/views/price.jsp". ServiceUtils
    // would turn these into the view class "priceEditor" and the module name "ExampleEditor".
    for (String name : product.getPropertyNames())
      new MappedPropertyView(mItemView, name, "/example/views/" + name + "Editor", "/ExampleEditor", "/views/" + name + ".jsp");
    mItemView.getAttributes().put("resourceBundle", "example.ExampleResources");
    // The related editor gets three columns: id, display name and lastModified.
    view("related").getAttributes().put("subPropertyColumns", "$id,$displayName,lastModified");

    // The same object is held twice: as the implementation, for the setters below, and as the
    // interface, which the editor calls.
    mService = mServiceImpl = new RepositoryAssetPropertyServiceImpl();
    IconRegistry icons = new IconRegistry();
    // The icon is keyed by the catalog path and the media type, the type the thumbnail refers to.
    icons.setIcon(REPOSITORY_PATH, "media", "RepositoryItem", "/icons/media.png");
    mServiceImpl.setLocaleTools(localeTools);
    mServiceImpl.setSiteManager(new SiteManager());
    mServiceImpl.setIconRegistry(icons);
    mServiceImpl.setCircularReferenceValidator(new CircularReferenceValidator());
    // The pattern has no seconds, so shown timestamps lose their seconds.
    mServiceImpl.setDateFormatString("yyyy-MM-dd HH:mm");
    nucleus.addComponent("/atg/remote/assetmanager/editor/service/RepositoryAssetPropertyService", mServiceImpl);

    MockHttpServletRequest request = new MockHttpServletRequest();
    // AssetManagerResources takes the locale from the request when it has one, so German messages
    // are picked where the bundle has them. The price update in main uses a decimal comma
    // ("99,95").
    request.addPreferredLocale(Locale.GERMANY);
    ServletUtil.setCurrentRequest(new DynamoHttpServletRequest(request));
  }

  /**
   * pValues must hold name-value pairs. An odd count fails at pValues[i + 1], and a name that is
   * not a String fails the cast. The item is added to the repository only after all its values are
   * set.
   */
  private GSAItem item(String pId, String pType, Object... pValues) throws Exception {
    GSAItem item = mRepository.createItem(pId, pType);
    for (int i = 0; i < pValues.length; i += 2)
      item.setPropertyValue((String)pValues[i], pValues[i + 1]);
    mRepository.addItem(item);
    return item;
  }

  /** Returns the view of a product property. */
  public MappedPropertyView view(String pPropertyName) {
    // Returns null for any name that no view was made for; views exist only for product
    // properties.
    return mItemView.getPropertyViews().get(pPropertyName);
  }

  /** Opens an item in the editor through the secured catalog. */
  public AssetEditorInfo open(String pId, String pType) throws Exception {
    // The item is fetched from the secured view, not from mRepository, so access checks apply to
    // every edit made through this info.
    AssetEditorInfo info = new AssetEditorInfo();
    info.setAssetWrapper(new AssetWrapper(mSecured.getItem(pId, pType)));
    info.setAssetContainerPath(SECURED_PATH);
    info.setAssetType(pType);
    info.setItemMapping(mItemView.getItemMapping());
    return info;
  }

  /** Returns the state of a property of the open item, as the editor asks for it. */
  public PropertyState state(AssetEditorInfo pInfo, String pPropertyName) throws Exception {
    // The descriptor comes from the secured type named by the info's asset type, so it may be the
    // wrapper's own descriptor rather than the GSA one.
    DynamicPropertyDescriptor desc = mSecured.getItemDescriptor(pInfo.getAssetType()).getPropertyDescriptor(pPropertyName);
    return mService.createPropertyState(pInfo, desc, view(pPropertyName));
  }

  /** Returns the asset URI of a catalog item as the user sees it. */
  public String uri(String pId, String pType) throws Exception {
    // The URI is built from the secured item, the same kind that open wraps.
    return AssetUtils.createAssetURI(mSecured.getItem(pId, pType));
  }

  /** Returns an update of a property. */
  public static PropertyUpdate update(String pPropertyName, Object pValue) {
    PropertyUpdate update = new PropertyUpdate();
    update.setPropertyName(pPropertyName);
    update.setPropertyValue(pValue);
    return update;
  }

  /**
   * Runs the example: shows every property of a product, edits a collection, validates and
   * applies updates, and prints what the asset service collected.
   */
  public static void main(String[] pArgs) throws Exception {
    AssetEditorExample example = new AssetEditorExample();
    RepositoryAssetPropertyService service = example.mService;
    AssetEditorInfo info = example.open("p1", "product");
    // The asset is the secured p1; later reads of its values show what each applied update did.
    RepositoryItem item = (RepositoryItem)info.getAssetWrapper().getAsset();

    System.out.println("== property states of " + example.uri("p1", "product"));
    // Lists properties from the unsecured product type; state still reads each descriptor from the
    // secured type.
    for (String name : ((GSAItemDescriptor)example.mRepository.getItemDescriptor("product")).getPropertyNames())
      System.out.println(describe(name, example.state(info, name)));

    System.out.println("== add " + example.uri("p4", "product") + " to related at 1");
    // Inserts p4, named by its URI, at index 1 of related, between p3 and p2.
    CollectionEditorReturnState added = service.addCollectionPropertyValue(info, "related", 1, null,
      example.uri("p4", "product"), false, 0, 10);
    System.out.println("rows: " + added.getCollectionItems());
    // Adds p4 again, this time at index 0, although related prohibits duplicates.
    System.out.println("add it again: " + service.addCollectionPropertyValue(info, "related", 0, null,
      example.uri("p4", "product"), false, 0, 10));

    System.out.println("== validate and apply related, price \"99,95\" and tags");
    // tags is replaced through the collection editor with a new list holding only "winter", before
    // the loop's tags update runs.
    service.updateCollectionProperty(info, "tags", null, new ArrayList<Object>(Arrays.asList("winter")), 0);
    // Each update goes through the steps in the same order: validate, report whether it modifies
    // the item, apply, then read the value back from the item.
    for (PropertyUpdate update : Arrays.asList(update("related", null), update("price", "99,95"), update("tags", null))) {
      service.validatePropertyUpdate(info, update);
      System.out.println(update.getPropertyName() + " modified: " + service.isModifiedPropertyUpdate(info, update));
      service.applyPropertyUpdate(info, update);
      System.out.println(update.getPropertyName() + " = " + item.getPropertyValue(update.getPropertyName()));
    }

    System.out.println("== validate parent = p2, whose parent is p1");
    // p2's parent is already p1, so making p2 the parent of p1 would form a loop; this is the case
    // the configured CircularReferenceValidator is set up for.
    service.validatePropertyUpdate(info, update("parent", example.uri("p2", "product")));

    System.out.println("== clear related while products are read-only");
    // Products become readable but not writable for the clear, and writable access is restored
    // right after, so nothing later runs read-only.
    example.mSecured.setTypeAccess("product", true, false);
    service.clearCollectionPropertyValues(info, "related");
    example.mSecured.setTypeAccess("product", true, true);

    // The info's asset service collects the errors, messages and property changes from every call
    // made above.
    AssetService assetService = info.getAssetService();
    System.out.println("== asset service");
    assetService.getErrors().forEach(pError -> System.out.println("error: " + pError));
    assetService.getInformationMessages().forEach(pMessage -> System.out.println("information: " + pMessage));
    assetService.getPropertyChanges().forEach(pChange -> System.out.println("changed: " + pChange));
  }

  private static String describe(String pName, PropertyState pState) {
    // A null state is printed as "(not shown)" instead of failing on getValue.
    if (pState == null)
      return pName + ": (not shown)";
    StringBuilder text = new StringBuilder(pName + ": " + pState.getValue());
    // Only reference properties add display name, id, type name, icon, modified date and media
    // image.
    if (pState instanceof ReferencePropertyState) {
      ReferencePropertyState ref = (ReferencePropertyState)pState;
      text.append(" [" + ref.getDisplayName() + ", id " + ref.getId() + ", " + ref.getItemTypeDisplayName() +
        ", icon " + ref.getIcon() + ", modified " + ref.getLastModifiedDate() + ", image " + ref.getMediaImagePath() + "]");
    }
    // Flags are appended only when true; the type, view class, module and help text are always
    // printed, even when null.
    text.append(" {type " + pState.getDescriptor().getType() + (pState.getDescriptor().getRequired() ? ", required" : "") +
      (pState.getDescriptor().getUnique() ? ", unique" : "") + (pState.getDescriptor().getLocked() ? ", locked" : "") +
      (pState.getDescriptor().getReadOnly() ? ", read-only" : "") + (pState.getDescriptor().getDerived() ? ", derived" : "") +
      (pState.getDescriptor().getOverridden() ? ", overridden" : "") + ", view " + pState.getDescriptor().getViewClass() +
      ", module " + pState.getDescriptor().getModuleName() + ", help " + pState.getDescriptor().getContextHelpString() + "}");
    return text.toString();
  }
}
