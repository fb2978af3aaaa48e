/*
 * Exercises each operation of the asset property service on the example catalog, with product p1
 * open: building property state for display, paging, adding, removing, replacing, reordering and
 * clearing cached collection values, validating and applying updates, telling whether an update
 * changes a value, and uploading a file. Most tests first read state to fill the collection cache,
 * then call a service method, then compare the returned window, the cache, the stored item value
 * or the error texts. Some tests switch mInfo to p2 to read that product, then reopen p1 so that
 * later calls in the same test act on p1 again.
 */
package atg.remote.assetmanager.editor.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import atg.remote.assetmanager.common.service.PropertyMirrorList;
import atg.remote.assetmanager.editor.model.CollectionEditorReturnState;
import atg.remote.assetmanager.editor.model.CollectionPropertyState;
import atg.remote.assetmanager.editor.model.EnumPropertyDescriptorState;
import atg.remote.assetmanager.editor.model.PropertyDescriptorState;
import atg.remote.assetmanager.editor.model.ReferencePropertyState;
import atg.repository.RepositoryPropertyDescriptor;
import atg.service.asset.AssetUtils;
import atg.servlet.DynamoHttpServletRequest;
import atg.web.viewmapping.ItemMapping;
import atg.web.viewmapping.MappedItemView;
import atg.web.viewmapping.MappedPropertyView;

import example.AssetEditorExample;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * One test a job of the service, from the example's setup.
 */
public class RepositoryAssetPropertyServiceJobsTest extends ServiceTestBase {

  @Test
  public void showsEachKindOfProperty() throws Exception {
    // Dates and numbers come back formatted for the user's locale: the timestamp without seconds
    // and the price with a decimal comma, so 89.5 reads as "89,5".
    assertEquals("2026-03-01 14:30", state("lastModified").getValue());
    assertEquals("89,5", state("price").getValue());
    assertArrayEquals(new String[] { "draft", "active", "retired" },
      ((EnumPropertyDescriptorState)state("status").getDescriptor()).getEnumeratedValues());
    // A single reference shows as the target's asset URI, plus its display name, id, icon, type
    // label and media image path.
    ReferencePropertyState thumbnail = (ReferencePropertyState)state("thumbnail");
    assertEquals("atgasset:/example/ProductCatalog/media/m1", thumbnail.getValue());
    assertEquals(Arrays.asList("Shoe photo", "m1", "/icons/media.png", "media", "/media/shoe.png"),
      Arrays.asList(thumbnail.getDisplayName(), thumbnail.getId(), thumbnail.getIcon(),
        thumbnail.getItemTypeDisplayName(), thumbnail.getMediaImagePath()));
    mInfo = mExample.open("p2", "product");
    // The reference's last-modified date is the plain Timestamp text with seconds and fraction,
    // unlike the locale-formatted lastModified property above.
    assertEquals("2026-03-01 14:30:00.0", ((ReferencePropertyState)state("parent")).getLastModifiedDate());
    mInfo = mExample.open("p1", "product");

    // Reading the state also caches the values, and the test asserts on both: the size and the
    // display names come from the state, and the cache is checked to be a PropertyMirrorList.
    CollectionPropertyState accessories = (CollectionPropertyState)state("accessories");
    assertEquals(2, accessories.getSize());
    assertEquals(Arrays.asList("Alpine Sock", "Road Shoe"), column((List<Map>)accessories.getValue(), "displayName"));
    assertTrue(cached("accessories").propertyValue instanceof PropertyMirrorList);
    // Each row of a collection of plain values carries its element under the key "value".
    assertEquals(Arrays.asList("light", "trail", "waterproof"), column((List<Map>)state("tags").getValue(), "value"));

    PropertyDescriptorState displayName = state("displayName").getDescriptor();
    assertTrue(displayName.getRequired() && !displayName.getUnique() && !displayName.getLocked());
    assertTrue(state("code").getDescriptor().getUnique());
    // Turning off write access to the single property shows up as locked in its descriptor, which
    // is read again after the change.
    mExample.mSecured.setPropertyWriteAccess("product", "code", false);
    assertTrue(state("code").getDescriptor().getLocked());
    // headline is derived on both products, but p1 holds its own value, so it counts as overridden
    // there and not on p2.
    assertTrue(state("headline").getDescriptor().getDerived() && state("headline").getDescriptor().getOverridden());
    mInfo = mExample.open("p2", "product");
    assertTrue(state("headline").getDescriptor().getDerived() && !state("headline").getDescriptor().getOverridden());
    mInfo = mExample.open("p1", "product");
    assertEquals("ExampleEditor", displayName.getModuleName());
    assertEquals("displayNameEditor", displayName.getViewClass());
    assertEquals("A few sentences shown on the product page.", state("description").getDescriptor().getContextHelpString());
    // The site membership property gives no state while multisite is off; the rules test shows it
    // appears once it is enabled.
    assertNull(state("siteIds"));
  }

  /**
   * The bundle type's own text wins for description; for code, the test expects the text higher up
   * the type hierarchy; price has no text at any level.
   */
  @Test
  public void contextHelpIsTheMostSpecificUpTheTypeHierarchy() throws Exception {
    assertEquals("What the bundle holds and why it costs less.", help("bundle", "description", mExample.view("description")));
    assertEquals("The code printed on the label.", help("bundle", "code", mExample.view("code")));
    assertNull(help("bundle", "price", mExample.view("price")));
    // no resourceBundle on the property view, the item view or the item mapping
    assertNull(help("product", "code", new MappedPropertyView(new MappedItemView(new ItemMapping()), "code", null, null, null)));
  }

  /**
   * Reads the real property descriptor of the type and passes null as the last argument of the
   * static lookup.
   */
  private String help(String pType, String pPropertyName, MappedPropertyView pView) throws Exception {
    RepositoryPropertyDescriptor desc = (RepositoryPropertyDescriptor)mExample.mSecured.getItemDescriptor(pType)
      .getPropertyDescriptor(pPropertyName);
    return RepositoryAssetPropertyServiceImpl.getContextHelp(pPropertyName, desc, pView, null);
  }

  @Test
  public void pagesThroughACollection() throws Exception {
    // The state must be read first; for a property with no cached values, paging returns null with
    // the error asserted below.
    state("related");
    List<Map> page = mService.getCollectionPropertyPage(mInfo, "related", 0);
    // __INDEX__ counts rows from 1, while the page and element arguments count from 0.
    assertEquals(Arrays.asList(1, 2), column(page, "__INDEX__"));
    assertEquals(Arrays.asList("p3", "p2"), column(page, "id"));
    Map road = mService.getCollectionPropertyValue(mInfo, "related", 1);
    assertEquals("Road Shoe", road.get("displayName"));
    assertEquals("11.02.2026, 09:05", road.get("lastModified"));
    assertEquals("atgasset:/example/ProductCatalog/product/p2", road.get("uri"));

    assertNull(mService.getCollectionPropertyPage(mInfo, "unknown", 0));
    // With two rows, page 2 is out of range; each refused call returns null and adds one error.
    assertNull(mService.getCollectionPropertyPage(mInfo, "related", 2));
    assertNull(mService.getCollectionPropertyValue(mInfo, "related", 7));
    assertEquals(Arrays.asList("The property has no cached values.", "The index is out of range.",
      "The index is out of range."), errors());
  }

  @Test
  public void addsToACollection() throws Exception {
    state("related");
    state("specs");
    // Inserts at row 1 with no key, then returns the window that starts at 0 with length 10, so
    // the new item sits between p3 and p2.
    CollectionEditorReturnState added = mService.addCollectionPropertyValue(mInfo, "related", 1, null, uri("p4"), false, 0, 10);
    assertEquals(Arrays.asList("p3", "p4", "p2"), column(added.getCollectionItems(), "id"));
    // For a map property, mapKeys and propertyValue stay parallel lists, so the new key and value
    // land at the same row.
    mService.addCollectionPropertyValue(mInfo, "specs", 1, "size", "42", false, 0, 10);
    assertEquals(Arrays.asList("color", "size"), cached("specs").mapKeys);
    assertEquals(Arrays.asList("red", "42"), cached("specs").propertyValue);

    // A duplicate returns null but is reported as an information message with a count, not as an
    // error.
    assertNull(mService.addCollectionPropertyValue(mInfo, "related", 0, null, uri("p2"), false, 0, 10));
    assertEquals("1 values were already in the collection and were not added.",
      mInfo.getAssetService().getInformationMessages().get(0).text());

    // With b1 not writable, the add is refused as an error and the cache keeps its three rows p3,
    // p4, p2.
    mExample.mSecured.setItemWriteAccess("bundle", "b1", false);
    assertNull(mService.addCollectionPropertyValue(mInfo, "related", 0, null,
      AssetUtils.createAssetURI(mExample.mSecured.getItem("b1", "bundle")), false, 0, 10));
    assertEquals(Arrays.asList("You cannot change 1 of these items."), errors());
    assertEquals(3, cached("related").propertyValue.size());
  }

  @Test
  public void removesFromACollection() throws Exception {
    state("related");
    // Removing row 0 (p3) leaves a length of 1 and only p2 in the window.
    CollectionEditorReturnState left = mService.removeCollectionPropertyValue(mInfo, "related", 0, 0, 10);
    assertEquals(1, left.getLength());
    assertEquals(Arrays.asList("p2"), column(left.getCollectionItems(), "id"));
  }

  @Test
  public void replacesOneElement() throws Exception {
    state("specs");
    // Replacing row 0 of a map replaces its key and its value together.
    mService.updateCollectionPropertyValue(mInfo, "specs", 0, "colour", "blue");
    assertEquals(Arrays.asList("colour"), cached("specs").mapKeys);
    assertEquals(Arrays.asList("blue"), cached("specs").propertyValue);

    state("related");
    // Putting p2 at row 0 would repeat the p2 already at row 1, so the call returns null and the
    // cache keeps its order.
    assertNull(mService.updateCollectionPropertyValue(mInfo, "related", 0, null, uri("p2")));
    assertEquals(Arrays.asList("The value p2 at row 1 is already at row 0."), errors());
    assertEquals(Arrays.asList(item("p3"), item("p2")), cached("related").propertyValue);
  }

  @Test
  public void reordersAList() throws Exception {
    state("related");
    // The "from:to" text moves the row at 0 to 1, swapping p3 and p2; an index past the end or a
    // part that is not a number is refused with its own error.
    CollectionEditorReturnState moved = mService.reorderCollectionPropertyValues(mInfo, "related", "0:1", 0, 10);
    assertEquals(Arrays.asList("p2", "p3"), column(moved.getCollectionItems(), "id"));
    assertNull(mService.reorderCollectionPropertyValues(mInfo, "related", "5:0", 0, 10));
    assertNull(mService.reorderCollectionPropertyValues(mInfo, "related", "x:1", 0, 10));
    assertEquals(Arrays.asList("The index is out of range.", "The indexes are not numbers."), errors());
  }

  @Test
  public void clearsACollectionUnlessChildItemSecurityRefuses() throws Exception {
    state("specs");
    // Clearing empties both parallel lists and marks the cache modified, so a later apply stores
    // the empty value.
    mService.clearCollectionPropertyValues(mInfo, "specs");
    assertTrue(cached("specs").propertyValue.isEmpty() && cached("specs").mapKeys.isEmpty() && cached("specs").isModified);

    state("related");
    // Reading product items stays allowed but changing them is not, so clearing a collection of
    // products is refused and both rows remain.
    mExample.mSecured.setTypeAccess("product", true, false);
    mService.clearCollectionPropertyValues(mInfo, "related");
    assertEquals(Arrays.asList("You cannot change the items of this collection."), errors());
    assertEquals(2, cached("related").propertyValue.size());
  }

  @Test
  public void insertsOrReplacesCachedValuesInBulk() throws Exception {
    state("tags");
    // Index 1 inserts before the second cached row; the cache keeps an order even though the
    // stored tags property is a set.
    mService.updateCollectionProperty(mInfo, "tags", null, Arrays.asList("winter"), 1);
    assertEquals(Arrays.asList("light", "winter", "trail", "waterproof"), cached("tags").propertyValue);
    state("specs");
    // Index -1 replaces every cached key and value instead of inserting.
    mService.updateCollectionProperty(mInfo, "specs", Arrays.asList("a", "b"), Arrays.asList("1", "2"), -1);
    assertEquals(Arrays.asList("a", "b"), cached("specs").mapKeys);
    assertEquals(Arrays.asList("1", "2"), cached("specs").propertyValue);
  }

  @Test
  public void validatesAnUpdate() throws Exception {
    // A value of only spaces counts as missing for a required property.
    assertEquals(Arrays.asList("A value is required."), validate("displayName", " "));
    assertEquals(Arrays.asList("The value is not a valid Double."), validate("price", "abc"));
    // RS-2 is refused as already used by another item, while TS-1 passes with no error.
    assertEquals(Arrays.asList("This value is already used by another item."), validate("code", "RS-2"));
    assertEquals(Arrays.asList(), validate("code", "TS-1"));
    assertEquals("An item cannot refer to itself.", validate("parent", uri("p1")).get(0));
    // p2's parent is p1, so making p2 the parent of p1 leads back to p1 after one step: the walk
    // starts at p2, follows parent to p1 and finds the item itself.
    assertEquals(Arrays.asList("This value would make the item refer to itself through other items."),
      validate("parent", uri("p2")));
  }

  @Test
  public void appliesAnUpdate() throws Exception {
    // The price text is parsed with a decimal comma, giving 99.95 as checked below.
    apply(AssetEditorExample.update("price", "99,95"));
    apply(AssetEditorExample.update("lastModified", "2026-04-01 10:00:00"));
    // The append flag adds the text to the end of the stored description instead of replacing it.
    apply(update("description", " today", true, false));
    apply(AssetEditorExample.update("parent", uri("p3")));
    // Appending to the list adds p4 after the stored p3 and p2.
    applyCollection("related", null, Arrays.asList(uri("p4")), true, false);
    assertEquals(99.95, value("price"));
    assertEquals(Timestamp.valueOf("2026-04-01 10:00:00"), value("lastModified"));
    assertEquals("Light shoe for rough paths today", value("description"));
    assertEquals(item("p3"), value("parent"));
    assertEquals(Arrays.asList(item("p3"), item("p2"), item("p4")), value("related"));
    assertEquals(Arrays.asList(), errors());
    // The first recorded change names the item's URI and the price property.
    assertEquals(new AssetService.PropertyChange(uri("p1"), "price"), mInfo.getAssetService().getPropertyChanges().get(0));
  }

  @Test
  public void tellsWhetherAnUpdateChangesAProperty() throws Exception {
    // The same price as stored, in locale form, is no change; a different number is.
    assertFalse(mService.isModifiedPropertyUpdate(mInfo, AssetEditorExample.update("price", "89,5")));
    assertTrue(mService.isModifiedPropertyUpdate(mInfo, AssetEditorExample.update("price", "90")));
    state("tags");
    // A null value on a collection property compares the cache with the stored value: unchanged
    // after reading state, changed once an element is inserted.
    assertFalse(mService.isModifiedPropertyUpdate(mInfo, AssetEditorExample.update("tags", null)));
    mService.updateCollectionProperty(mInfo, "tags", null, Arrays.asList("winter"), 0);
    assertTrue(mService.isModifiedPropertyUpdate(mInfo, AssetEditorExample.update("tags", null)));
  }

  @Test
  public void uploadsAFileToABinaryProperty() throws Exception {
    // A multipart body with one part named "file" holding a.txt; the later update names that file,
    // and the property stores its bytes.
    MockHttpServletRequest request = new MockHttpServletRequest("POST", "/upload");
    request.setContentType("multipart/form-data; boundary=XYZ");
    request.setContent(("--XYZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\r\n" +
      "Content-Type: text/plain\r\n\r\nhello\r\n--XYZ--\r\n").getBytes("UTF-8"));
    mService.uploadFile(new DynamoHttpServletRequest(request), mInfo, "image");
    apply(AssetEditorExample.update("image", "a.txt"));
    assertArrayEquals("hello".getBytes("UTF-8"), (byte[])value("image"));
  }
}
