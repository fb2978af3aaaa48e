/*
 * Checks the rules the service's operations rest on, using the same p1 setup: which columns a
 * collection editor shows and how view attributes change them, which properties are hidden, where
 * the returned window of a list is placed, where duplicates are refused, how collection values and
 * map keys are validated, how append and prepend act on strings, lists, sets, arrays and maps,
 * locale parsing, and self-references, including one that runs through the parent of an unsaved
 * item.
 */
package atg.remote.assetmanager.editor.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import atg.multisite.SiteManager;
import atg.remote.assetmanager.editor.model.CollectionEditorReturnState;
import atg.remote.assetmanager.editor.model.CollectionPropertyColumnState;
import atg.remote.assetmanager.editor.model.CollectionPropertyDescriptorState;
import atg.service.asset.AssetWrapper;

import example.AssetEditorExample;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The rules the jobs rest on.
 */
public class RepositoryAssetPropertyServiceRulesTest extends ServiceTestBase {

  /**
   * Turns each column of the property's descriptor into "type displayName", the type being the
   * column's numeric kind, so a layout compares as one list.
   */
  private List<Object> columns(String pPropertyName) throws Exception {
    List<Object> columns = new ArrayList<Object>();
    for (CollectionPropertyColumnState column : ((CollectionPropertyDescriptorState)state(pPropertyName).getDescriptor()).getColumns())
      columns.add(column.getType() + " " + column.getDisplayName());
    return columns;
  }

  @Test
  public void columnLayoutFollowsTheKindOfCollection() throws Exception {
    // The list of items gets order, id, name and lastModified columns; accessories only a name;
    // the map a key and a value; tags only a value.
    assertEquals(Arrays.asList("1 Order", "3 ID", "4 Name", "5 lastModified"), columns("related"));
    assertEquals(Arrays.asList("4 Name"), columns("accessories"));
    assertEquals(Arrays.asList("2 Key", "6 Value"), columns("specs"));
    assertEquals(Arrays.asList("6 Value"), columns("tags"));
    // With reordering off and one sub-property column named, the layout becomes that single
    // column, headed by the component attribute's text.
    mExample.view("related").getAttributes().put("allowReorder", "false");
    mExample.view("related").getAttributes().put("subPropertyColumns", "parent.displayName");
    mExample.view("related").getComponentAttributes().put("parent.displayNameColumnHeaderText", "Parent");
    assertEquals(Arrays.asList("5 Parent"), columns("related"));
    mInfo = mExample.open("p3", "product");
    state("related");
    // p2's parent is p1, so the sub-property column for the added p2 reads p1's display name.
    mService.addCollectionPropertyValue(mInfo, "related", 0, null, uri("p2"), false, 0, 10);
    assertEquals(Arrays.asList("Trail Shoe"), column(mService.getCollectionPropertyPage(mInfo, "related", 0), "parent.displayName"));
  }

  @Test
  public void hidesSiteMembershipAndInvisibleTypes() throws Exception {
    SiteManager siteManager = new SiteManager();
    siteManager.setMultisiteEnabled(true);
    mExample.mServiceImpl.setSiteManager(siteManager);
    assertNotNull(state("siteIds"));
    // Reading product items is turned off while changing them stays on, which hides the collection
    // of products.
    mExample.mSecured.setTypeAccess("product", false, true);
    assertNull(state("related"));
  }

  @Test
  public void returnsTheVisibleWindowOfAList() throws Exception {
    mExample.view("related").getAttributes().put("pageSize", "2");
    state("related");
    // The window asked for starts at 1 with length 2, yet the expected result starts at 0 and
    // holds all three rows.
    CollectionEditorReturnState added = mService.addCollectionPropertyValue(mInfo, "related", 2, null, uri("p4"), false, 1, 2);
    assertEquals(0, added.getStartIndex());
    assertEquals(Arrays.asList("p3", "p2", "p4"), column(added.getCollectionItems(), "id"));
    // Moving row 0 to 9 puts p3 last; the window at 2 of length 1 holds p3, and the first page,
    // sized 2 by pageSize, holds p2 and p4.
    CollectionEditorReturnState moved = mService.reorderCollectionPropertyValues(mInfo, "related", "0:9", 2, 1);
    assertEquals(2, moved.getStartIndex());
    assertEquals(Arrays.asList("p3"), column(moved.getCollectionItems(), "id"));
    assertEquals(Arrays.asList("p2", "p4"), column(moved.getFirstPageItems(), "id"));
    // Removing row 2 (p3) from a window that starts at 1 with length 3 gives a window that starts
    // at 0.
    CollectionEditorReturnState shrunk = mService.removeCollectionPropertyValue(mInfo, "related", 2, 1, 3);
    assertEquals(0, shrunk.getStartIndex());
    assertEquals(Arrays.asList("p2", "p4"), column(shrunk.getCollectionItems(), "id"));
  }

  @Test
  public void refusesDuplicatesOnlyWhereTheyAreProhibited() throws Exception {
    state("accessories");
    state("tags");
    // accessories refuses duplicates: the add gives only an information message, and the replace
    // gives the one error counted below.
    assertNull(mService.addCollectionPropertyValue(mInfo, "accessories", 0, null, uri("p2"), false, 0, 10));
    assertNull(mService.updateCollectionPropertyValue(mInfo, "accessories", 0, null, uri("p2")));
    assertEquals(1, errors().size());
    // tags accepts a second "trail", so the cache grows from three to four.
    mService.addCollectionPropertyValue(mInfo, "tags", 0, null, "trail", false, 0, 10);
    assertEquals(4, cached("tags").propertyValue.size());

    state("variants");
    // a duplicate skipped among several values leaves no gap, and the keys stay beside their values
    CollectionEditorReturnState added = mService.addCollectionPropertyValue(mInfo, "variants", 1, null,
      new Object[] { uri("p2"), uri("p3") }, false, 0, 10);
    // variants already holds p2 under key "road", so only p3 is inserted, at row 1 with a null
    // key.
    assertEquals(Arrays.asList("Hiking Boot"), column(added.getCollectionItems(), "displayName"));
    assertEquals(Arrays.asList(item("p2"), item("p3")), cached("variants").propertyValue);
    assertEquals(Arrays.asList("road", null), cached("variants").mapKeys);
  }

  @Test
  public void validatesCollectionValuesAndMapKeys() throws Exception {
    state("related");
    // Each replacement of the cache is followed by a validation with a null value, which checks
    // the cached rows instead.
    mService.updateCollectionProperty(mInfo, "related", null, Arrays.asList(item("p3"), null), -1);
    assertEquals(Arrays.asList("The collection cannot hold empty values."), validate("related", null));
    mService.updateCollectionProperty(mInfo, "related", null, Arrays.asList(item("p3"), item("p3")), -1);
    assertEquals(Arrays.asList("The value p3 at row 1 is already at row 2."), validate("related", null));

    state("specs");
    // Keys are trimmed: a blank key has none, " a " clashes with "a", and a value of spaces counts
    // as missing.
    mService.updateCollectionProperty(mInfo, "specs", Arrays.asList(" ", "b"), Arrays.asList("x", "y"), -1);
    assertEquals(Arrays.asList("Every value needs a key."), validate("specs", null));
    mService.updateCollectionProperty(mInfo, "specs", Arrays.asList("a", " a "), Arrays.asList("x", "y"), -1);
    assertEquals(Arrays.asList("The key a is used more than once."), validate("specs", null));
    mService.updateCollectionProperty(mInfo, "specs", Arrays.asList("a"), Arrays.asList(" "), -1);
    assertEquals(Arrays.asList("The key a has no value."), validate("specs", null));
    // a row blank on both sides is dropped
    mInfo.getAssetService().getErrors().clear();
    // A row blank in key and value is dropped before storing, so only b=X is saved with no error.
    applyCollection("specs", Arrays.asList("", "b"), Arrays.asList(null, "X"), false, false);
    assertEquals(Map.of("b", "X"), value("specs"));
    assertEquals(Arrays.asList(), errors());
  }

  @Test
  public void appendsAndPrependsToEachKindOfValue() throws Exception {
    // Prepending puts the text before the stored description.
    apply(update("description", "New: ", false, true));
    assertEquals("New: Light shoe for rough paths", value("description"));
    applyCollection("related", null, Arrays.asList(uri("p4")), false, true);
    assertEquals(Arrays.asList(item("p4"), item("p3"), item("p2")), value("related"));
    // Appending to a set adds the new element; order does not count there.
    applyCollection("tags", null, Arrays.asList("winter"), true, false);
    assertEquals(new HashSet<Object>(Arrays.asList("light", "trail", "waterproof", "winter")), value("tags"));
    // aliases holds "trail runner"; appending "runner" and then prepending "shoe" gives the array
    // order checked below.
    applyCollection("aliases", null, Arrays.asList("runner"), true, false);
    applyCollection("aliases", null, Arrays.asList("shoe"), false, true);
    assertArrayEquals(new String[] { "shoe", "trail runner", "runner" }, (Object[])value("aliases"));
    applyCollection("specs", Arrays.asList("size"), Arrays.asList("42"), true, false);
    assertEquals(Map.of("color", "red", "size", "42"), value("specs"));
    assertEquals(Arrays.asList(), errors());
    // Appending a key the map already has is refused, and the stored value for color stays red.
    applyCollection("specs", Arrays.asList("color"), Arrays.asList("blue"), true, false);
    assertEquals("The key color is used more than once.", errors().get(0));
    assertEquals("red", ((Map)value("specs")).get("color"));
  }

  @Test
  public void convertsDatesAndNumbersInTheUserLocale() throws Exception {
    // In the user's locale the dot groups thousands and the comma marks decimals, so "1.234,5" is
    // 1234.5.
    apply(AssetEditorExample.update("price", "1.234,5"));
    assertEquals(1234.5, value("price"));
    apply(AssetEditorExample.update("lastModified", "2026-13-45 99:00:00"));
    // A date that cannot be parsed leaves the property null rather than its earlier timestamp.
    assertNull(value("lastModified"));
    assertEquals(Arrays.asList("The value is not a valid Timestamp.", "The value is not a valid Timestamp."), errors());
  }

  @Test
  public void refusesASelfReferenceInACollection() throws Exception {
    state("related");
    // Inserting p1's own URI into its related list is caught as a self-reference.
    mService.updateCollectionProperty(mInfo, "related", null, Arrays.asList(uri("p1")), 0);
    assertEquals("An item cannot refer to itself.", validate("related", null).get(0));
  }

  @Test
  public void countsTheParentOfAnUnsavedChildAsALink() throws Exception {
    AssetEditorInfo child = new AssetEditorInfo();
    // A new item not yet added to the repository; with no parent recorded, parent p2 leads p2 to
    // p1 and never reaches the child, so there is no error.
    child.setAssetWrapper(new AssetWrapper(mExample.mRepository.createItem("new", "product")));
    child.setAssetServiceData(new AssetServiceInfo());
    mService.validatePropertyUpdate(child, AssetEditorExample.update("parent", uri("p2")));
    assertEquals(0, child.getAssetService().getErrors().size());
    // once saved under p2, whose parent is p1, the child's parent p2 would lead back to the child
    ((AssetServiceInfo)child.getAssetServiceData()).setParentAssetURI(uri("p2"));
    // With p2 recorded as the parent that will hold the child, the walk from p2 finds p2 as a
    // holder of the child and reaches the child itself.
    mService.validatePropertyUpdate(child, AssetEditorExample.update("parent", uri("p2")));
    assertEquals("This value would make the item refer to itself through other items.",
      child.getAssetService().getErrors().get(0).text());
  }
}
